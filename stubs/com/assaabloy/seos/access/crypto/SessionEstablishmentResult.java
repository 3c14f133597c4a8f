// Stand-in for the credential access library (com.assaabloy.seos.access), which no registry serves:
// what the mutual authentication established: the cipher, the derived keys and the send sequence counter.
package com.assaabloy.seos.access.crypto;

public class SessionEstablishmentResult {
    private final EncryptionAlgorithm encryptionAlgorithm;
    private final KeyDerivationResult derivationResult;
    private final byte[] sendSequenceCounter;

    public SessionEstablishmentResult(EncryptionAlgorithm encryptionAlgorithm, KeyDerivationResult derivationResult,
            byte[] sendSequenceCounter) {
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.derivationResult = derivationResult;
        this.sendSequenceCounter = sendSequenceCounter.clone();
    }

    public EncryptionAlgorithm encryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    public KeyDerivationResult derivationResult() {
        return derivationResult;
    }

    public byte[] sendSequenceCounter() {
        return sendSequenceCounter.clone();
    }
}
