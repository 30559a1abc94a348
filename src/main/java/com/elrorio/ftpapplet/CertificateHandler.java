/*
 * Decides whether the peer of an SSL connection is trusted, using the owner frame's handshakeDone
 * flag and trustMode value as shared state. handshakeCompleted runs first: it records the
 * handshake, stores the peer certificate chain on the owner, and then either accepts the first
 * certificate because it matches the verifier or shows a dialog built from it. isTrusted later
 * answers from the mode left by that step or by the dialog.
 */
package com.elrorio.ftpapplet;

import javax.net.ssl.SSLSession;

import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.inet.ssl.CertificateListener;

class CertificateHandler implements CertificateListener {
    final TrustedCertificate verifier;
    final ApplicationFrame owner;

    CertificateHandler(ApplicationFrame owner, TrustedCertificate verifier) {
        this.owner = owner;
        this.verifier = verifier;
    }

    public synchronized boolean isTrusted() {
        boolean trust = (owner.handshakeDone && owner.trustMode == 1);
        // Mode 3 grants trust for one call only: the first check after the handshake returns true
        // and then resets the owner's mode.
        if (!trust && owner.handshakeDone && owner.trustMode == 3) {
            trust = true;
            ApplicationFrame.resetTrustMode(owner);
        }
        return trust;
    }

    public synchronized void handshakeCompleted(SSLSession session) {
        try {
            owner.handshakeDone = true;
            // Only mode 0 leads to verification; with any other mode the chain is not examined
            // again.
            if (owner.trustMode != 0) {
                return;
            }
            // Any failure from here on, including getPeerCertificates throwing, is caught below
            // and disconnects the client.
            ApplicationFrame.setCertificateChain(owner, session.getPeerCertificates());
            if (verifier != null && verifyTrust(verifier)) {
                return;
            }
            FtpAppletFrame newFrame = new FtpAppletFrame();
            owner.certificateDialog = new FileListPanel(owner,
                    ApplicationFrame.getCertificateChain(owner)[0], newFrame);
            ApplicationFrame.prepareDialog(owner.certificateDialog);
            owner.certificateDialog.setVisible(true);
        } catch (Exception e) {
            try {
                owner.client.disconnect();
            } catch (FileTransferException ex) {
                ex.printStackTrace();
            }
        }
    }

    private boolean verifyTrust(TrustedCertificate cb) {
        boolean trusted = false;
        if (cb.matches(new TrustedCertificate(
                ApplicationFrame.getCertificateChain(owner)[0]))) {
            trusted = true;
            owner.trustMode = 1;
        }
        return trusted;
    }
}
