package com.assaabloy.mobilekeys.api.tsm;

/**
 * The key for authenticated key exchange (AKE) that the service manager sets up.
 */
public class SetupAkeKey {
    private final byte[] key;

    public SetupAkeKey(byte[] key) {
        this.key = key.clone();
    }

    /**
     * @return a copy of the key bytes
     */
    public byte[] ЂЂЂЂ04020402Ђ() {
        return key.clone();
    }
}
