/*
 * Checks that FileWalker lists the files under a temporary root whose names match a pattern made
 * of "|"-separated alternatives with "?" and "*" wildcards, either through every subfolder or in
 * the top folder only. The walk helper turns each File the enumeration yields into a root-relative
 * path with forward slashes and collects the paths in a TreeSet, so the assertions depend on
 * neither the platform nor the order of the walk. The tree helper builds one fixed layout that
 * most tests share, and the link test also checks that the walk follows a symbolic link to a
 * folder.
 */
package com.elrorio.files;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.TreeSet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileWalkerTest {
    @TempDir
    Path root;

    private TreeSet<String> walk(String pattern, boolean recursive) {
        TreeSet<String> names = new TreeSet<>();
        for (Enumeration e = new FileWalker(root.toString(), pattern, recursive, false, false); e.hasMoreElements();) {
            File f = (File) e.nextElement();
            // Relativizing against the root and replacing the separator lets the expected literals
            // use "/" on every platform, for example "sub/deeper/d.log".
            names.add(root.relativize(f.toPath()).toString().replace(File.separatorChar, '/'));
        }
        return names;
    }

    private void tree() throws Exception {
        Files.createDirectories(root.resolve("sub/deeper"));
        // Each file holds its own name as text, so none of them is empty.
        for (String name : new String[] {"a.txt", "ab.txt", "b.log", "xb", "sub/c.txt", "sub/deeper/d.log", "sub/e.bin"}) {
            Files.writeString(root.resolve(name), name);
        }
    }

    @Test
    void walksWithAlternativesAndWildcards() throws Exception {
        tree();
        // "?.txt" takes exactly one character before ".txt", so it matches a.txt but not ab.txt,
        // while "*.log" reaches b.log and the nested d.log. Folders such as sub never appear in
        // the result.
        assertEquals(new TreeSet<>(java.util.List.of("a.txt", "b.log", "sub/c.txt", "sub/deeper/d.log")),
                walk("?.txt|*.log", true));
        // Without recursion the same pattern keeps only the top-level matches.
        assertEquals(new TreeSet<>(java.util.List.of("a.txt", "b.log")), walk("?.txt|*.log", false));
    }

    @Test
    void starMatchesNoCharacterToo() throws Exception {
        assertEquals(true, FileWalker.matchPattern("sub*", "sub"));
        assertEquals(true, FileWalker.matchPattern("a*b*", "ab"));
        assertEquals(true, FileWalker.matchPattern("*.txt*", "x.txt"));
        // Here "sub" is a plain file, so "sub*" can only match if the star takes no characters.
        // e.txt fails both alternatives and stays out.
        Files.writeString(root.resolve("sub"), "a file");
        Files.writeString(root.resolve("e.bin"), "");
        Files.writeString(root.resolve("e.txt"), "");
        assertEquals(new TreeSet<>(java.util.List.of("e.bin", "sub")), walk("sub*|*.bin", false));
    }

    @Test
    void walksThroughALinkedFolderAndStopsAtAFileRoot(@TempDir Path outside) throws Exception {
        tree();
        Files.writeString(outside.resolve("t.txt"), "t");
        Files.createSymbolicLink(root.resolve("link"), outside);
        // link/t.txt shows that the walk enters the linked folder outside the root, and "?.txt"
        // leaves out sub/deeper/d.log and ab.txt.
        assertEquals(new TreeSet<>(java.util.List.of("a.txt", "link/t.txt", "sub/c.txt")), walk("?.txt", true));
        // When the root is a file and not a folder, the enumeration is empty from the start.
        assertEquals(false, new FileWalker(root.resolve("a.txt").toString(), "*", true, false, false).hasMoreElements());
    }

    @Test
    void starStaysInsideItsAlternative() throws Exception {
        tree();
        // "x*y" must not match "xb": the star ends at its own alternative and cannot run on
        // through "|" into "b*", so only b.log matches.
        assertEquals(new TreeSet<>(java.util.List.of("b.log")), walk("x*y|b*", false));
    }
}
