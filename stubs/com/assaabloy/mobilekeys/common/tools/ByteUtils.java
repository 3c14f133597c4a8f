// Stand-in for the maker's tools module (com.assaabloy.mobilekeys.common.tools), which no registry serves:
// a short as two big-endian bytes.
package com.assaabloy.mobilekeys.common.tools;

public final class ByteUtils {
    private ByteUtils() {
    }

    public static byte[] shortToByteArray(short value) {
        return new byte[] {(byte) (value >> 8), (byte) value};
    }
}
