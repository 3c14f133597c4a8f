// Stand-in for the credential access library (com.assaabloy.seos.access), which no registry serves:
// the hash that session keys are derived with, by its JCA name.
package com.assaabloy.seos.access.crypto;

public enum HashAlgorithm {
    SHA1("SHA-1"),
    SHA256("SHA-256");

    private final String jcaName;

    HashAlgorithm(String jcaName) {
        this.jcaName = jcaName;
    }

    public String jcaName() {
        return jcaName;
    }
}
