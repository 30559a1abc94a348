/*
 * Builds a modal dialog that shows six fields of a server certificate in a read-only two-column
 * table, with the labels translated by the owner frame, and three buttons below the table. Each
 * button stores a trust mode in the owner frame's trustMode field and then disposes of the dialog.
 * The middle button first hands the owner a TrustedCertificate that wraps the certificate. Because
 * the dialog is modal, a caller that shows it can read owner.trustMode once it closes.
 */
package com.elrorio.ftpapplet;

import java.awt.BorderLayout;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.HexFormat;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * The certificate dialog: the fields of the server's certificate, and the choices of trust. Trust
 * once lets this connection go on; trust always keeps the certificate with the site, which is saved;
 * refuse ends the connection.
 */
public class FileListPanel extends JDialog {
    final JButton trustOnce;
    final JButton trustAlways;
    final JButton refuse;
    final JTable fields;

    public FileListPanel(ApplicationFrame owner, X509Certificate certificate, FtpAppletFrame frame) {
        super(frame, owner.translate("Certificate"), true);
        // names and values are parallel arrays: row i pairs names[i] with values[i], so both must
        // keep the same length and order.
        String[] names = {"Subject", "Issuer", "Serial number", "Valid from", "Valid until", "SHA-256"};
        String fingerprint;
        try {
            // The fingerprint is the SHA-256 digest of the encoded certificate, written as hex
            // pairs joined by colons. If encoding or hashing throws, the exception's message is
            // shown in that cell instead, so the dialog still opens.
            fingerprint = HexFormat.ofDelimiter(":").formatHex(MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded()));
        } catch (Exception e) {
            fingerprint = e.getMessage();
        }
        // The serial number is shown in base 16, and the two validity dates are Date objects that
        // the table renders.
        Object[] values = {certificate.getSubjectX500Principal().getName(), certificate.getIssuerX500Principal().getName(),
                certificate.getSerialNumber().toString(16), certificate.getNotBefore(), certificate.getNotAfter(), fingerprint};
        Object[][] rows = new Object[names.length][];
        for (int i = 0; i < names.length; i++) {
            rows[i] = new Object[] {owner.translate(names[i]), values[i]};
        }
        fields = new JTable(rows, new Object[] {owner.translate("Field"), owner.translate("Value")});
        // The table is disabled, so its cells can't be selected or edited; it only displays.
        fields.setEnabled(false);
        fields.getColumnModel().getColumn(0).setCellRenderer(new LabelCellRenderer(this));
        // Each column's minimum width is the widest preferred width among its rendered cells, plus
        // the intercell spacing and 2 pixels, so no value is cut off. The viewport then takes the
        // table's full preferred size.
        for (int column = 0; column < 2; column++) {
            int width = 0;
            for (int row = 0; row < rows.length; row++) {
                width = Math.max(width, fields.prepareRenderer(fields.getCellRenderer(row, column), row, column).getPreferredSize().width);
            }
            fields.getColumnModel().getColumn(column).setMinWidth(width + fields.getIntercellSpacing().width + 2);
        }
        fields.setPreferredScrollableViewportSize(fields.getPreferredSize());
        trustOnce = new JButton(owner.translate("Trust once"));
        trustAlways = new JButton(owner.translate("Trust always"));
        refuse = new JButton(owner.translate("Refuse"));
        trustOnce.addActionListener(e -> decide(owner, 3));
        trustAlways.addActionListener(e -> {
            // The certificate is stored with the owner before the mode is recorded, so it is kept
            // even though the dialog closes straight after.
            owner.trustSite(new TrustedCertificate(certificate));
            decide(owner, 1);
        });
        refuse.addActionListener(e -> decide(owner, 0));
        JPanel buttons = new JPanel();
        buttons.add(trustOnce);
        buttons.add(trustAlways);
        buttons.add(refuse);
        getContentPane().add(new JScrollPane(fields), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    /**
     * Every button ends here. Closing the window from its title bar skips this method, so
     * trustMode keeps whatever value it had before.
     */
    private void decide(ApplicationFrame owner, int trustMode) {
        owner.trustMode = trustMode;
        dispose();
    }
}
