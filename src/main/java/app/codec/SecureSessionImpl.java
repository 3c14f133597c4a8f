/*
 * Holds the keys and send sequence counter of one secure-messaging session and derives them from
 * the result of a mutual authentication. create hashes the shared secret, a four-byte key number
 * and the context once per key. It cuts each hash to the cipher's key length and passes the four
 * keys with the counter to the constructor. Each array is cloned on the way in and again by each
 * getter, so no caller can change the session's state.
 */
package app.codec;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * A secure-messaging session: its cipher, its four keys and its send sequence counter.
 */
public class SecureSessionImpl implements SecureSession {
    private final EncryptionAlgorithm algorithm;
    private final byte[] encryptionKey;
    private final byte[] macKey;
    private final byte[] kekEncryptionKey;
    private final byte[] kekMacKey;
    private final byte[] sendSequenceCounter;

    public SecureSessionImpl(EncryptionAlgorithm algorithm, byte[] encryptionKey, byte[] macKey,
            byte[] kekEncryptionKey, byte[] kekMacKey, byte[] sendSequenceCounter) {
        this.algorithm = algorithm;
        // Cloned here so that later changes to the caller's arrays do not reach the session.
        this.encryptionKey = encryptionKey.clone();
        this.macKey = macKey.clone();
        this.kekEncryptionKey = kekEncryptionKey.clone();
        this.kekMacKey = kekMacKey.clone();
        this.sendSequenceCounter = sendSequenceCounter.clone();
    }

    /**
     * Derives the four keys from the shared secret: key i (1 = encryption, 2 = MAC, 3 = KEK encryption,
     * 4 = KEK MAC) is hash(secret || 0x00000000 || i || context) cut to the cipher's key length.
     */
    public static SecureSession create(EncryptionAlgorithm algorithm, HashAlgorithm hashAlgorithm,
            SessionKeyParameters parameters) {
        byte[][] keys = new byte[4][];
        try {
            for (int i = 0; i < keys.length; i++) {
                // A new digest for each key, so no state carries over from one hash to the next.
                MessageDigest digest = MessageDigest.getInstance(hashAlgorithm.jcaName());
                digest.update(parameters.getSharedSecret());
                // Big-endian key number: 1 for i = 0 up to 4 for i = 3, so the four keys differ
                // even though the secret and context are the same.
                digest.update(new byte[] {0, 0, 0, (byte) (i + 1)});
                digest.update(parameters.getContext());
                byte[] hash = digest.digest();
                // With a 32-byte hash and a 16-byte key length, the first 16 bytes are kept; a
                // hash shorter than the key length is rejected.
                if (hash.length < algorithm.keyLength()) {
                    throw new IllegalArgumentException(hashAlgorithm + " is too short for " + algorithm);
                }
                keys[i] = Arrays.copyOf(hash, algorithm.keyLength());
            }
        } catch (NoSuchAlgorithmException e) {
            // A hash name the JCA provider does not know is reported as an illegal state, not as a
            // caller error.
            throw new IllegalStateException(e);
        }
        return new SecureSessionImpl(algorithm, keys[0], keys[1], keys[2], keys[3],
                parameters.getSendSequenceCounter());
    }

    public EncryptionAlgorithm getAlgorithm() {
        return algorithm;
    }

    public byte[] getEncryptionKey() {
        return encryptionKey.clone();
    }

    public byte[] getMacKey() {
        return macKey.clone();
    }

    public byte[] getKekEncryptionKey() {
        return kekEncryptionKey.clone();
    }

    public byte[] getKekMacKey() {
        return kekMacKey.clone();
    }

    public byte[] getSendSequenceCounter() {
        return sendSequenceCounter.clone();
    }
}
