// Stand-in for the credential access library (com.assaabloy.seos.access), which no registry serves:
// the number of a key on the credential.
package com.assaabloy.seos.access.domain;

public enum KeyNumber {
    KEY_0;

    public byte index() {
        return (byte) ordinal();
    }
}
