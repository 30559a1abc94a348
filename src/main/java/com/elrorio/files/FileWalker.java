/*
 * Walks a directory tree depth-first as a lazy Enumeration of File objects, yielding files whose
 * name or full path matches a '|'-separated wildcard pattern and, depending on the flags, the
 * directories themselves. The constructor resolves and lists the root; hasMoreElements and
 * nextElement both call advance, which resumes the walk from saved state and stops at the next
 * result. That state is the current directory path, the depth, a per-depth stack of next-entry
 * indices and the current directory's listing, shared across all calls. Diagnostic output from the
 * messages table appears only when verbose is set.
 */
package com.elrorio.files;

import java.io.File;
import java.util.Enumeration;

public class FileWalker implements Enumeration {
    static boolean verbose = false;
    public static int maxDepth = 100;
    public static int maxEntries = 1000;
    String rootPath = null;
    String currentPath = null;
    int depth = 0;
    /**
     * For each depth from 0 up, holds the index of the next entry to examine in that level's
     * listing; its size comes from maxDepth when the instance is created.
     */
    int[] indexStack = new int[maxDepth];
    boolean recursive;
    boolean includeFiles;
    boolean matchFullPath;
    String pattern;
    /**
     * hasPending means nextFile holds an unconsumed result; needsAdvance means the walk must move
     * before a result can be reported, so repeated hasMoreElements calls do not skip entries.
     */
    boolean hasPending = false;
    File nextFile = null;
    boolean needsAdvance = true;
    /**
     * Listing of currentPath, indexed by indexStack[depth]; a null listing is treated by advance
     * as an exhausted level.
     */
    String[] entries = null;
    private static final String[] messages;

    public FileWalker(String toplevelPath, String pattern, boolean recursive, boolean includeFiles, boolean matchFullPath) {
        File f = new File(toplevelPath);
        // If canonical resolution fails, the absolute path is used so construction still proceeds.
        try {
            this.rootPath = f.getCanonicalPath();
        } catch (Exception e) {
            System.err.println(messages[3]);
            this.rootPath = f.getAbsolutePath();
        }
        this.currentPath = new String(this.rootPath);
        for (int i = 0; i < maxDepth; i++) {
            this.indexStack[i] = 0;
        }
        // pattern must not be null, since the String copy constructor throws on null.
        this.pattern = new String(pattern);
        this.recursive = recursive;
        this.includeFiles = includeFiles;
        this.matchFullPath = matchFullPath;
        File root = new File(this.rootPath);
        String[] names = root.list();
        this.entries = names;
        if (verbose) {
            try {
                System.out.print(messages[4] + root.getCanonicalPath());
            } catch (Exception e) {
                System.err.println(messages[3]);
                System.out.println(messages[2] + root.getAbsolutePath());
            }
            System.out.print(recursive ? messages[1] : "");
            System.out.print(includeFiles ? messages[6] : "");
            System.out.print(matchFullPath ? messages[0] : "");
            System.out.print(messages[5]);
            System.out.print(names.length);
            System.out.println(messages[7]);
            System.out.println(messages[8] + pattern);
        }
    }

    @Override // java.util.Enumeration
    public Object nextElement() {
        if (this.needsAdvance) {
            advance();
        }
        // Marks the staged result consumed so the next hasMoreElements or nextElement moves past
        // it.
        this.needsAdvance = true;
        return this.nextFile;
    }

    @Override // java.util.Enumeration
    public boolean hasMoreElements() {
        if (this.needsAdvance) {
            advance();
        }
        return this.hasPending;
    }

    private void advance() {
        if (verbose) {
            System.out.println(messages[12] + this.currentPath);
        }
        // Runs until a result is staged or depth falls to -1, which marks the end of the whole
        // walk.
        while (this.depth != -1 && this.needsAdvance) {
            if (verbose) {
                System.out.println(messages[9] + this.currentPath);
                System.out.println(messages[13] + Integer.toString(this.depth));
                System.out.println(messages[8] + this.pattern);
                System.out.println(messages[11] + Integer.toString(this.indexStack[this.depth]));
            }
            // On an exhausted level, pop one level: strip any trailing separator, cut the last
            // path component and list the parent again; the parent's saved index then points into
            // this fresh listing, so it relies on the directory listing the same entries in the
            // same order.
            if (this.entries == null || this.indexStack[this.depth] == this.entries.length) {
                this.depth--;
                if (this.depth < 0) {
                    break;
                }
                if (this.currentPath.endsWith(File.separator)) {
                    this.currentPath = this.currentPath.substring(0, this.currentPath.length() - File.separator.length());
                }
                this.currentPath = this.currentPath.substring(0, this.currentPath.lastIndexOf(File.separator));
                File f = new File(this.currentPath);
                this.entries = f.list();
            } else {
                // Example: currentPath "/data" with entry "logs" gives "/data/logs".
                File file = new File(this.currentPath + File.separator + this.entries[this.indexStack[this.depth]]);
                if (verbose) {
                    System.out.println(messages[10] + this.currentPath + File.separator + this.entries[this.indexStack[this.depth]]);
                }
                boolean isDirectory = file.isDirectory();
                if (isDirectory) {
                    // With neither flag set, directories are skipped and never entered.
                    if (!this.recursive && !this.includeFiles) {
                        this.indexStack[this.depth] = this.indexStack[this.depth] + 1;
                    } else {
                        if (this.recursive && !this.includeFiles) {
                            // descend into the directory without returning it
                            this.currentPath = file.getPath();
                            this.indexStack[this.depth] = this.indexStack[this.depth] + 1;
                            this.depth++;
                            this.indexStack[this.depth] = 0;
                            this.entries = file.list();
                            continue;
                        }
                        // Non-recursive with includeFiles returns the directory itself without
                        // entering it.
                        if (!this.recursive && this.includeFiles) {
                            this.indexStack[this.depth] = this.indexStack[this.depth] + 1;
                            this.nextFile = file;
                            this.needsAdvance = false;
                            this.hasPending = true;
                            return;
                        }
                        // Remaining case, recursive with includeFiles: the directory is returned
                        // and the walk has already stepped inside it, so the next advance starts
                        // at its first entry; no branch tests a directory against the pattern.
                        this.currentPath = file.getPath();
                        this.indexStack[this.depth] = this.indexStack[this.depth] + 1;
                        this.nextFile = file;
                        this.needsAdvance = false;
                        this.hasPending = true;
                        this.depth++;
                        this.indexStack[this.depth] = 0;
                        this.entries = file.list();
                        return;
                    }
                } else {
                    // Only non-directories are matched; matchFullPath chooses the whole path or
                    // just the final name.
                    boolean matched;
                    if (this.matchFullPath) {
                        matched = matchPattern(this.pattern, file.getPath());
                    } else {
                        matched = matchPattern(this.pattern, file.getName());
                    }
                    if (matched) {
                        this.indexStack[this.depth] = this.indexStack[this.depth] + 1;
                        this.nextFile = file;
                        this.needsAdvance = false;
                        this.hasPending = true;
                        return;
                    }
                    // Unmatched files are passed over and the loop continues at the next index.
                    this.indexStack[this.depth] = this.indexStack[this.depth] + 1;
                }
            }
        }
        if (this.depth != -1) {
            return;
        }
        // Reached with every level exhausted; the walk records that no result remains.
        this.nextFile = null;
        this.hasPending = false;
        this.needsAdvance = false;
    }

    // Matches a name against '|'-separated alternatives supporting '?' and '*' wildcards.
    public static boolean matchPattern(String pattern, String name) {
        // Each outer pass tries one alternative against the whole name, restarting nameIndex at 0.
        // Example: pattern "*.txt|a?c" with name "abc": no suffix of "abc" matches ".txt", so the
        // search moves past '|' to "a?c", where 'a' matches, '?' takes 'b' and 'c' matches, giving
        // true.
        int patternIndex = 0;
        while (true) {
            int nameIndex = 0;
            while (true) {
                boolean nameDone = nameIndex >= name.length();
                boolean alternativeDone = patternIndex >= pattern.length() || pattern.charAt(patternIndex) == '|';
                // Success needs the name and the current alternative to end together; an empty
                // alternative matches only an empty name.
                if (nameDone && alternativeDone) {
                    return true;
                }
                // An exhausted name can still match only if the alternative continues with '*',
                // which may match nothing.
                if (alternativeDone || nameDone && pattern.charAt(patternIndex) != '*') {
                    break;
                }
                char p = pattern.charAt(patternIndex);
                if (p == '?') {
                    patternIndex++;
                    nameIndex++;
                    continue;
                }
                if (p == '*') {
                    patternIndex++;
                    // The rest of this alternative, up to the next '|' only, must match some
                    // suffix of the name; suffixes are tried from the empty one at tail equal to
                    // the length back to the one starting at nameIndex.
                    int alternativeEnd = pattern.indexOf('|', patternIndex);
                    String rest = pattern.substring(patternIndex, alternativeEnd == -1 ? pattern.length() : alternativeEnd);
                    for (int tail = name.length(); tail >= nameIndex; tail--) {
                        if (matchPattern(rest, name.substring(tail))) {
                            return true;
                        }
                    }
                    // No suffix matched, so this alternative fails and the next one is tried.
                    break;
                }
                if (p != name.charAt(nameIndex)) {
                    break;
                }
                patternIndex++;
                nameIndex++;
            }
            // skip to the next alternative
            patternIndex = pattern.indexOf('|', patternIndex);
            if (patternIndex == -1) {
                return false;
            }
            patternIndex++;
        }
    }

    // strings are stored XOR-masked with a repeating five-value key
    private static String decode(String masked) {
        // Each character is XORed with a key chosen by its position modulo 5, and the resulting
        // string is interned.
        char[] chars = masked.toCharArray();
        for (int idx = 0; idx < chars.length; idx++) {
            int key;
            switch (idx % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 94;
                    break;
            }
            chars[idx] = (char) (chars[idx] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // Built once when the class loads, so the table is ready before any constructor or advance
        // call indexes into it.
        messages = new String[]{
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode("")
        };
    }
}
