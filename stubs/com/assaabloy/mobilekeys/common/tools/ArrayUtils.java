// Stand-in for the maker's tools module (com.assaabloy.mobilekeys.common.tools), which no registry serves:
// copies of byte arrays, where null stays null.
package com.assaabloy.mobilekeys.common.tools;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static byte[] copy(byte[] source) {
        return source == null ? null : source.clone();
    }

    public static byte[][] copy(byte[][] source) {
        if (source == null) {
            return null;
        }
        byte[][] copy = new byte[source.length][];
        for (int i = 0; i < source.length; i++) {
            copy[i] = copy(source[i]);
        }
        return copy;
    }
}
