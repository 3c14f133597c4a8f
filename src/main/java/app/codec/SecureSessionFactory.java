/*
 * Produces SecureSession objects in two ways: create forwards an encryption algorithm, a hash
 * algorithm and key parameters to SecureSessionImpl.create, while from unpacks an already
 * established session result into the SecureSessionImpl constructor.
 */
package app.codec;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;
import com.assaabloy.seos.access.crypto.SessionEstablishmentResult;

public final class SecureSessionFactory {

    private SecureSessionFactory() {}

    public static SecureSession create(EncryptionAlgorithm algorithm, HashAlgorithm hashAlgorithm, SessionKeyParameters parameters) {
        return SecureSessionImpl.create(algorithm, hashAlgorithm, parameters);
    }

    public static SecureSession from(SessionEstablishmentResult result) {
        // Takes the encryption, MAC, KEK encryption and KEK MAC keys from the derivation result,
        // plus the send sequence counter.
        return new SecureSessionImpl(
                result.encryptionAlgorithm(),
                result.derivationResult().encryptionKey(),
                result.derivationResult().macKey(),
                result.derivationResult().kekEncryptionKey(),
                result.derivationResult().kekMacKey(),
                result.sendSequenceCounter());
    }
}
