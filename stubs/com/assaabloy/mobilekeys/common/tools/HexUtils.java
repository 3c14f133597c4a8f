// Stand-in for the maker's tools module (com.assaabloy.mobilekeys.common.tools), which no registry serves:
// hex text of bytes and back, handed on to bouncycastle's Hex.
package com.assaabloy.mobilekeys.common.tools;

import org.bouncycastle.util.encoders.Hex;

public final class HexUtils {
    private HexUtils() {
    }

    public static String toHex(byte[] bytes) {
        return bytes == null ? "" : Hex.toHexString(bytes);
    }

    public static byte[] toBytes(String hex) {
        return Hex.decode(hex);
    }
}
