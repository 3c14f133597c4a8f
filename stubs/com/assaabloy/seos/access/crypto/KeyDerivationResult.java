// Stand-in for the credential access library (com.assaabloy.seos.access), which no registry serves:
// the four keys of a secure-messaging session.
package com.assaabloy.seos.access.crypto;

public class KeyDerivationResult {
    private final byte[] encryptionKey;
    private final byte[] macKey;
    private final byte[] kekEncryptionKey;
    private final byte[] kekMacKey;

    public KeyDerivationResult(byte[] encryptionKey, byte[] macKey, byte[] kekEncryptionKey, byte[] kekMacKey) {
        this.encryptionKey = encryptionKey.clone();
        this.macKey = macKey.clone();
        this.kekEncryptionKey = kekEncryptionKey.clone();
        this.kekMacKey = kekMacKey.clone();
    }

    public byte[] encryptionKey() {
        return encryptionKey.clone();
    }

    public byte[] macKey() {
        return macKey.clone();
    }

    public byte[] kekEncryptionKey() {
        return kekEncryptionKey.clone();
    }

    public byte[] kekMacKey() {
        return kekMacKey.clone();
    }
}
