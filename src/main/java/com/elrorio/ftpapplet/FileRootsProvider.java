/*
 * Works out which drives or folders are available and syncs the session's table of selected files
 * to match. Two system properties are read once at construction. The root-mode property decides
 * whether entries come from the subdirectories of a fixed folder or from the file-system roots.
 * updateRoots is the only public method, and it writes the result back through setSelectedFiles.
 */
package com.elrorio.ftpapplet;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class FileRootsProvider {

    private SessionController context;
    /**
     * Both stay null when their system property is unset.
     */
    private String rootModeProperty = null;
    private String loggedProperty = null;


    public FileRootsProvider(SessionController context) {

        this.context = context;
        this.rootModeProperty = System.getProperties().getProperty(strings[2]);
        this.loggedProperty = System.getProperties().getProperty(strings[1]);
        // Only when enabled is false is the mode lower-cased and both values printed to standard
        // output; otherwise the mode keeps its case for the startsWith test.
        if (!SessionController.enabled) {
            
            this.rootModeProperty = rootModeProperty != null
                          ? rootModeProperty.toLowerCase()
                          : null;
            System.out.println(strings[0] + rootModeProperty + " " + loggedProperty);

        }//if

    }//constructor


    /*
     * Updates selected drives informations ...
     */
    public void updateRoots() {

        // Keys and values are the same File, so the table works as a set.
        Hashtable selected = new Hashtable();
        Hashtable old = context.getSelectedFiles();
        Enumeration roots = getRootEntries();
        if (roots != null) {
            while (roots.hasMoreElements()) {
                File file = (File)roots.nextElement();
                selected.put(file, file);
            }//while
        }//if

        //Remove all keys not available
        for (Enumeration e = old.keys();
            e.hasMoreElements();
           ) {

            Object key = e.nextElement();
            Object value = selected.get(key);
            if(value == null) {
                old.remove(key);
            }//if
            
        }//for

        // Add available drive information
        for (Enumeration e = selected.keys();
            e.hasMoreElements();
           ) {

            Object key = e.nextElement();
            old.put(key, key);

        }//for
        // After both loops the key set equals the current entries, each mapped to itself. For
        // example, old {A,B} with current {B,C} drops A, keeps B and adds C, giving {B,C}. The
        // table from getSelectedFiles is edited in place and then handed back.
        context.setSelectedFiles(old);

    }//updateRoots


    private Enumeration getRootEntries() {
        

        // A mode starting with strings[3] picks the subdirectory listing; a null mode or any other
        // mode uses File.listRoots.
        if (this.rootModeProperty != null &&
            this.rootModeProperty.startsWith(strings[3])) {
            return listSubdirectories();
        }//if
        else {
            File[] roots = File.listRoots();
            Vector vRoots = new Vector();
            if (roots != null) {
                for(int i = 0; i < roots.length; i++) {
                    vRoots.addElement(roots[i]);
                }//for
            }//if
            return vRoots.elements();
        }//else

    }//getRootEntries


    private Enumeration listSubdirectories() {

        Vector result = new Vector();
        File file = new File(strings[4]);
        // A missing or non-directory folder falls back to the file-system roots; if listFiles
        // returns null on an I/O error, the result is simply empty.
        if (file.exists() &&
            file.isDirectory()) {
            File[] subs = file.listFiles();
            if (subs != null) {
                for(int i = 0; i < subs.length; i++) {
                    File each = subs[i];
                    // Only direct subdirectories are kept; plain files and deeper levels are
                    // skipped.
                    if (each.isDirectory()) {
                        result.addElement(each);
                    }//if
                }//for
            }//if
        }//if
        else {
            File[] roots = File.listRoots();
            if (roots != null) {
                for(int i = 0; i < roots.length; i++) {
                    result.addElement(roots[i]);
                }//for
            }//if
        }//else
        return result.elements();

    }//listSubdirectories


    private static final String[] strings;


    static {

        String[] encoded = {
            /* 0 */"", /* 1 */"", /* 2 */"", /* 3 */"", /* 4 */"",
        };
        String[] stringsTemp = new String[encoded.length];
        for(int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for(int j = 0, length = chars.length; j < length; j++) {
                // Each char is XORed with a key chosen by its index mod 5; indexes 4 and 9 both
                // use 0x59.
                chars[j] = (char)(chars[j] ^ (j%5 == 0
                                              ? 0x0E
                                              : j%5 == 1
                                              ? 0x1D
                                              : j%5 == 2
                                              ? 0x3A
                                              : j%5 == 3
                                              ? 0x47
                                              : 0x59));
            }//for
            stringsTemp[i] = new String(chars).intern();
        }//for
        strings = stringsTemp;

    }//static

}//FileRootsProvider
