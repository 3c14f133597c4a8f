// Stand-in for the credential access library (com.assaabloy.seos.access), which no registry serves: bit tests.
package com.assaabloy.seos.access.internal.util;

public final class BitOperation {
    private BitOperation() {
    }

    /** Bit 0 is the least significant bit. */
    public static boolean isBitSet(byte value, int bit) {
        return ((value >> bit) & 1) != 0;
    }
}
