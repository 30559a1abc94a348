package app.cache.handler;

import net.prirerix.server.core.ActionSource;
import net.prirerix.HttpMethod;
import net.prirerix.HandlerException;
import net.prirerix.SessionState;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

/** Handler that can store its output in a file and optionally add range headers.
 */
public class FileCacheHandler extends HttpMethod {
  private static final String DEFAULT_CACHE_DIR = unmaskString(toCharsMasked(""));

  static Class loggerClass;
  private static final Logger log;

  static {
    log = LoggerFactory.getLogger(unmaskString(toCharsMasked("")));
  }

  private String directory = DEFAULT_CACHE_DIR;
  private String fileName = null;
  private boolean storeToFile = false;
  private File file;

  private boolean ranged = false;
  private long rangeStart = 0L;
  private long rangeEnd = 0L;
  private long rangeOffset = 0L;

  public FileCacheHandler() {
    super();
    setEnabled(true);
  }

  public FileCacheHandler(String label) {
    super(label);
    log.debug(unmaskString(toCharsMasked("")));
    setEnabled(true);
  }

  public FileCacheHandler(String label, String directory) {
    super(label);
    log.debug(unmaskString(toCharsMasked("")));

    setStoreToFile(true);
    setDirectory(directory);
    setEnabled(true);
  }

  public FileCacheHandler(String label, String directory, String fileName) {
    super(label);
    log.debug(unmaskString(toCharsMasked("")));

    setStoreToFile(true);
    setDirectory(directory);
    setFileName(fileName);
    setEnabled(true);
  }

  /** Constructs an event handler from the given label and backing file. The file will not be deleted
   * when the handler is reset.
   *
   * @param label The label
   * @param file  The file
   */
  public FileCacheHandler(String label, File file) {
    this(label);
    log.debug(unmaskString(toCharsMasked("")));

    storeToFile = true;
    this.file = file;
    setEnabled(true);
  }

  /** Sets the file backing this handler.
   *
   * @param file The file
   */
  public void setFile(File file) {
    ensureModifiable();
    this.file = file;
  }

  /** Returns the file backing this handler.
   *
   * @return The file
   */
  public File getFile() {
    return file;
  }

  public String getHandlerName() {
    return unmaskString(toCharsMasked(""));
  }

  public void setDirectory(String directory) {
    ensureModifiable();
    this.directory = directory;
    // setting a directory turns store to file on
    setStoreToFile(true);
  }

  public String getDirectory() {
    return directory;
  }

  public void setFileName(String fileName) {
    ensureModifiable();
    this.fileName = fileName;
  }

  public String getFileName() {
    return fileName;
  }

  public void setStoreToFile(boolean storeToFile) {
    ensureModifiable();
    this.storeToFile = storeToFile;
  }

  public boolean isStoreToFile() {
    return storeToFile;
  }

  public void reset() {
    log.debug(unmaskString(toCharsMasked("")));

    super.reset();
    file = null;
    setEnabled(true);
  }

  // Copies the produced content into the cache file and serves it from there afterwards.
  protected void writeToFile(SessionState state, ActionSource source)
      throws IOException, HandlerException {
    log.debug(unmaskString(toCharsMasked("")));
    super.writeToFile(state, source);
    OutputStream targetStream = null;
    if (storeToFile) {
      targetStream = new FileOutputStream(resolveFile());

      InputStream sourceStream = getInputStream();
      try {
        byte[] buffer = new byte[10000];
        int bytesRead = 0;

        while ((bytesRead = sourceStream.read(buffer)) > 0) {
          targetStream.write(buffer, 0, bytesRead);
        }
      } finally {
        sourceStream.close();
        targetStream.close();
      }
      setInputStream(new FileInputStream(resolveFile()));
    }
  }

  private File resolveFile() {
    if (file == null) {
      File dir = new File(directory);
      dir.deleteOnExit();
      dir.mkdirs();
      String resolvedName = fileName;

      if (resolvedName == null) {
        StringBuffer baseName = new StringBuffer();

        baseName.append(System.currentTimeMillis());
        baseName.append("");

        String encodedName = URLEncoder.encode(getLabel());
        int len = encodedName.length();

        if (len > 200) {
          encodedName = encodedName.substring(len - 190, len);
        }
        baseName.append(encodedName);
        baseName.append(unmaskString(toCharsMasked("")));
        resolvedName = baseName.toString();
      }

      file = new File(directory, resolvedName);
      file = new File(directory, resolvedName);
      file.deleteOnExit();
    }
    return file;
  }

  /** Turns ranged serving on or off.
   *
   * @param ranged Whether or not to serve ranged data
   */
  public void setRanged(boolean ranged) {
    this.ranged = ranged;
  }

  // Turns ranged serving on with the given range
  public void setRange(long start, long end, long offset) {
    this.ranged = true;
    this.rangeStart = start;
    this.rangeEnd = end;
    this.rangeOffset = offset;
  }

  /** Returns whether or not to serve ranged data.
   *
   * @return <code>false</code> by default
   */
  public boolean isRanged() {
    return ranged;
  }

  protected void addHeaders(SessionState state, ActionSource source)
      throws IOException, HandlerException {
    log.debug(unmaskString(toCharsMasked("")));

    if (ranged) {
      addHeader(unmaskString(toCharsMasked("")),
          unmaskString(toCharsMasked("")) + rangeStart + "" + rangeEnd);
    } else {
      super.addHeaders(state, source);
    }
  }

  private static char[] toCharsMasked(String inp) {
    char[] c = inp.toCharArray();
    if (c.length == 1) {
      c[0] = (char) (c[0] ^ 35);
    }
    return c;
  }

  // Decodes an obfuscated string in place.
  private static String unmaskString(char[] chars) {
    for (int i = 0, len = chars.length; i < len; i++) {
      char c = chars[i];
      char replacement;
      switch (i % 5) {
        case 0:
          replacement = (char) (c ^ 118);
          break;
        case 1:
          replacement = (char) (c ^ 80);
          break;
        case 2:
          replacement = (char) (c ^ 11);
          break;
        case 3:
          replacement = (char) (c ^ 73);
          break;
        default:
          replacement = (char) (c ^ 35);
          break;
      }
      chars[i] = replacement;
    }
    return new String(chars).intern();
  }
}
