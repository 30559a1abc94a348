/*
 * Runs one MLST command through the executor and turns the facts line of the reply into a
 * FileEntry. Both setters must be called before execute; the second reply line is parsed by
 * CookieCodec into a Cookie whose name, getMaxAge, getOption and getExpires values fill the
 * entry's name, size, directory flag, and date and time.
 */
package com.elrorio.inet.cookie;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * MLST (RFC 3659): the facts of one file, from the line that follows the first of the reply.
 */
public class ListRequest {
    private String path;
    private CommandExecutor executor;

    public void setPath(String path) {
        this.path = path;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public FileEntry execute() throws FtpException {
        Vector lines = executor.execute("MLST " + path);
        // Fewer than two lines means there is no facts line after the first reply line, so the
        // call fails instead of indexing past the end.
        if (lines.size() < 2) {
            throw new FtpException("no facts in the reply to MLST " + path);
        }
        String line = ((String) lines.elementAt(1)).trim();
        Cookie facts;
        try {
            // Codec failures arrive as runtime exceptions; they are wrapped so callers only handle
            // FtpException.
            facts = new CookieCodec().parse(line);
        } catch (RuntimeException e) {
            throw new FtpException(e.getMessage(), e);
        }
        // No listing parser is attached; the raw facts line is kept as the entry's text.
        FileEntry entry = new FileEntry(facts.getName(), line, null);
        if (facts.getMaxAge() != null) {
            entry.setSize(facts.getMaxAge().toString());
        }
        CookieOption type = facts.getOption();
        // Any of the three option values marks a directory; every other value, null included,
        // marks a file.
        entry.setDirectory(type == CookieOption.KNOWN_SECOND || type == CookieOption.KNOWN_THIRD
                || type == CookieOption.KNOWN_FOURTH);
        Date modified = facts.getExpires();
        if (modified != null) {
            // Both parts are formatted in the default time zone, as separate date and time
            // strings.
            entry.setDate(new SimpleDateFormat("yyyy-MM-dd").format(modified));
            entry.setTime(new SimpleDateFormat("HH:mm:ss").format(modified));
        }
        return entry;
    }
}
