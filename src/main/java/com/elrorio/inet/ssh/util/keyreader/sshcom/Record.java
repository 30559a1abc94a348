/*
 * Holds one key's algorithm name, encryption algorithm name, named comments and raw key data, with
 * all fields final. The constructor and getKeyPairData copy their map or array, so later changes
 * by a caller don't reach the stored state. decrypt and encrypt leave this record as it is: each
 * runs the whole key data through a cipher from CipherFactory, keyed by IKeyFactory, and returns a
 * new Record. A decrypted record is marked with NO_ENCRYPTION. Cipher failures surface as
 * FormatException.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.files.Checks;
import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
* Container for key pair data.
*/
public class Record {

    public static final String NO_ENCRYPTION = "".intern();

    private final String algorithm;
    private final String encryptionAlgorithm;
    private final Map comments;
    private final byte[] keyPairData;

    private static final String[] labels = { "".intern(), "".intern(), "".intern() };

    public Record(String algorithm, String encryptionAlgorithm, Map comments, byte[] keyPairData) {
        Checks.requireNonNull((Object) algorithm);
        Checks.requireNonNull((Object) encryptionAlgorithm);
        Checks.requireNonNull(comments);
        Checks.requireNonNull(keyPairData);

        this.algorithm = algorithm;
        this.encryptionAlgorithm = encryptionAlgorithm;
        // The HashMap copy is shallow: keys and values are shared, but later puts or removals on
        // the caller's map don't show here.
        this.comments = new HashMap(comments);
        this.keyPairData = (byte[])(keyPairData.clone());
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public boolean isEncrypted() {
        // The comparison ignores case; on the normal path, any name other than NO_ENCRYPTION
        // counts as encrypted.
        boolean b = encryptionAlgorithm.equalsIgnoreCase(Record.NO_ENCRYPTION);
        if (!SSHComFormat.flag) {
            b = !b;
        }
        return b;
    }

    public String getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    public String getComment(String name) {
        // Returns null when no comment is stored under the name; a stored value that isn't a
        // String would throw ClassCastException at the cast.
        return (String)(comments.get(name));
    }

    public Iterator comments() {
        // Names come out in HashMap iteration order, which is unspecified.
        return comments.keySet().iterator();
    }

    public byte[] getKeyPairData() {
        // Each call returns a new copy, so callers may modify the result freely.
        return (byte[])(keyPairData.clone());
    }

    public Record decrypt(CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {
        boolean b = SSHComFormat.flag;
        if (!b) {
            Checks.requireNonNull((Object)cipherFactory);
            Checks.requireNonNull((Object)keyFactory);
            if (!isEncrypted()) {
                // An unencrypted record is returned as the same instance, without any cipher work.
                return this;
            }
        }
        try {
            // doFinal processes the whole buffer in one call. Any exception, such as an unknown
            // algorithm or bad padding, is wrapped in FormatException with only its message.
            byte[] data = cipherFactory.createDecipher(encryptionAlgorithm, keyFactory).doFinal(keyPairData);
            return new Record(algorithm, Record.NO_ENCRYPTION, comments, data);
        }
        catch (Exception e) {
            throw new FormatException(e.getMessage());
        }
    }

    public Record encrypt(String encryptionAlgorithm, CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {
        // isEncrypted is not checked here, so the cipher runs over whatever bytes this record
        // currently holds.
        Checks.requireNonEmpty(encryptionAlgorithm);
        Checks.requireNonNull((Object)cipherFactory);
        Checks.requireNonNull((Object)keyFactory);
        try {
            byte[] data = cipherFactory.createEncipher(encryptionAlgorithm, keyFactory).doFinal(keyPairData);
            return new Record(algorithm, encryptionAlgorithm, comments, data);
        }
        catch (Exception e) {
            throw new FormatException(e.getMessage());
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder().append(algorithm);
        // On the normal path the result is the algorithm name, then labels[2], then labels[1] if
        // encrypted or labels[0] if not.
        String s = Record.labels[2];
        if (!SSHComFormat.flag) {
            sb = sb.append(s);
            s = (isEncrypted() ? Record.labels[1] : Record.labels[0]);
        }
        return sb.append(s).toString();
    }
}
