/*
 * Keeps a Vector of sites alongside the children of its own root node and persists them through
 * java.util.Properties. Reflection picks the SiteNode fields to store, and converts them to and
 * from text by field type. The tokens and the Base64-encoded X.509 certificate are stored under
 * their own keys. Tree-editing callers must keep the Vector's order equal to the root's child
 * order, because save numbers the sites by Vector position.
 */
package com.elrorio.ftpapplet;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Properties;
import java.util.Vector;

/**
 * The saved sites, in the order of the tree under the root node: a properties file whose keys are
 * a site's number and the name of a SiteNode field ("0.server"), with its tokens and its trusted
 * certificate (Base64). save() writes it; a new repository reads it.
 */
public class SiteRepository {
    /**
     * The fields are computed once. Each key carries the field's name, so the order returned by
     * getDeclaredFields does not matter.
     */
    private static final Field[] FIELDS = fields();

    private final File file;
    private final SiteNode root = new SiteNode();
    /**
     * The site with key number i is element i here and also child i of root; the constructor fills
     * both in the same order.
     */
    private final Vector sites = new Vector();

    public SiteRepository(File file) {
        this.file = file;
        root.setRoot(true);
        // A missing file gives an empty repository, and the first save creates the file.
        if (!file.exists()) {
            return;
        }
        Properties saved = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            saved.load(in);
            // Numbering must have no gaps: with 0.label, 1.label and 3.label present, only two
            // sites are read.
            for (int i = 0; saved.getProperty(i + ".label") != null; i++) {
                SiteNode site = new SiteNode();
                for (int f = 0; f < FIELDS.length; f++) {
                    String value = saved.getProperty(i + "." + FIELDS[f].getName());
                    Class type = FIELDS[f].getType();
                    if (value != null) {
                        // A value that is not a number for an int field throws, and the catch
                        // below ends loading, keeping only the sites read before it.
                        FIELDS[f].set(site, type == int.class ? Integer.valueOf(value)
                                : type == boolean.class ? Boolean.valueOf(value) : value);
                    }
                }
                site.tokenize(saved.getProperty(i + ".tokens", ""));
                String certificate = saved.getProperty(i + ".callback");
                if (certificate != null) {
                    site.setCallback(new TrustedCertificate((X509Certificate) CertificateFactory.getInstance("X.509")
                            .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(certificate)))));
                }
                sites.addElement(site);
                root.add(site);
            }
        } catch (Exception e) {
            // Any failure leaves the repository with the sites loaded so far and no other sign.
            e.printStackTrace();
        }
    }

    // The fields of a site that are saved: its strings, numbers and switches.
    private static Field[] fields() {
        Vector fields = new Vector();
        Field[] all = SiteNode.class.getDeclaredFields();
        for (int i = 0; i < all.length; i++) {
            Class type = all[i].getType();
            // Static fields and the field named root are skipped; the repository sets the root
            // flag itself.
            if (!Modifier.isStatic(all[i].getModifiers()) && !all[i].getName().equals("root")
                    && (type == String.class || type == int.class || type == boolean.class)) {
                all[i].setAccessible(true);
                fields.addElement(all[i]);
            }
        }
        return (Field[]) fields.toArray(new Field[fields.size()]);
    }

    public SiteNode getRootNode() {
        return root;
    }

    /** A new site, not yet in the tree or the repository. */
    public SiteNode createSite(String label) {
        return new SiteNode(label);
    }

    /** Adds a site that the tree holds already. */
    public void addSite(SiteNode site) {
        // The index comes from root, so the site must already be a child there; this keeps both
        // lists aligned.
        sites.insertElementAt(site, root.getIndex(site));
    }

    /** Removes the site at its index in the tree; the tree drops it itself. */
    public void removeSite(SiteNode site, int index) {
        // Only the Vector changes here, so the index must be the one the tree used.
        sites.removeElementAt(index);
    }

    /** Puts a site in the tree and the repository at the index. */
    public void insertSite(SiteNode site, int index) {
        root.insert(site, index);
        sites.insertElementAt(site, index);
    }

    /** The first site with the label, or null. */
    public SiteNode findSite(String label) {
        for (int i = 0; i < sites.size(); i++) {
            SiteNode site = (SiteNode) sites.elementAt(i);
            if (site.getLabel() != null && site.getLabel().equals(label)) {
                return site;
            }
        }
        return null;
    }

    /** Gives a new label to the site at the index, or with the site's label when the index is -1. */
    public void updateSite(SiteNode site, int index, String label) {
        // With index -1, the lookup goes by the site's current label, using the first
        // case-sensitive match.
        SiteNode saved = index < 0 ? findSite(site.getLabel()) : (SiteNode) sites.elementAt(index);
        if (saved != null) {
            saved.setLabel(label);
        }
    }

    public void save() throws Exception {
        Properties saved = new Properties();
        // Numbering restarts at 0 in Vector order, so the saved keys always come out gapless.
        for (int i = 0; i < sites.size(); i++) {
            SiteNode site = (SiteNode) sites.elementAt(i);
            for (int f = 0; f < FIELDS.length; f++) {
                Object value = FIELDS[f].get(site);
                // Null fields are not written, so on reload they keep the values of a new
                // SiteNode.
                if (value != null) {
                    saved.setProperty(i + "." + FIELDS[f].getName(), value.toString());
                }
            }
            if (site.getTokens() != null) {
                saved.setProperty(i + ".tokens", site.joinTokens());
            }
            if (site.getCallback() != null) {
                saved.setProperty(i + ".callback", Base64.getEncoder().encodeToString(site.getCallback().encoded));
            }
        }
        // The whole file is rewritten from the properties built above.
        try (OutputStream out = new FileOutputStream(file)) {
            saved.store(out, null);
        }
    }
}
