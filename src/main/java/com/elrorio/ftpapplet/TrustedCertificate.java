/*
 * Keeps a certificate only as its encoded bytes, so two certificates are compared by exact byte
 * equality of their encodings.
 */
package com.elrorio.ftpapplet;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

/**
 * The certificate that a site's server showed and the user trusts: kept with the site, and matched
 * against the certificate of each new handshake.
 */
public class TrustedCertificate {
    /** The certificate's DER encoding. */
    final byte[] encoded;

    public TrustedCertificate(X509Certificate certificate) {
        try {
            encoded = certificate.getEncoded();
        } catch (CertificateEncodingException e) {
            // An encoding failure is rethrown as an unchecked IllegalArgumentException, so the
            // constructor declares no checked exception.
            throw new IllegalArgumentException(e);
        }
    }

    /** Whether the other is the same certificate. */
    public boolean matches(TrustedCertificate other) {
        // Null never matches. Otherwise the bytes are compared one for one, so any difference in
        // the encoding is a mismatch.
        return other != null && Arrays.equals(encoded, other.encoded);
    }
}
