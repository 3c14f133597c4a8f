// Stand-in for the credential access library (com.assaabloy.seos.access), which no registry serves:
// the cipher of a secure-messaging session, with its key length.
package com.assaabloy.seos.access.crypto;

public enum EncryptionAlgorithm {
    AES_128(16);

    private final int keyLength;

    EncryptionAlgorithm(int keyLength) {
        this.keyLength = keyLength;
    }

    /** Key length in bytes. */
    public int keyLength() {
        return keyLength;
    }
}
