// Stand-in for the credential access library (com.assaabloy.seos.access), which no registry serves:
// the AID of the credential applet. The value is this stand-in's own (an unregistered 'F' AID), not the maker's.
package com.assaabloy.seos.access.util;

public final class SeosConstants {
    private static final byte[] SEOS_APPLET_AID = {
        (byte) 0xF0, 0x53, 0x54, 0x55, 0x42, 0x53, 0x45, 0x4F, 0x53, 0x01
    };

    private SeosConstants() {
    }

    public static byte[] getSeosAppletAid() {
        return SEOS_APPLET_AID.clone();
    }
}
