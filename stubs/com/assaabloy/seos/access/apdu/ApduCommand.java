// Stand-in for the credential access library (com.assaabloy.seos.access), which no registry serves:
// a command APDU (ISO 7816-4 short form): CLA INS P1 P2 [Lc data] [Le].
package com.assaabloy.seos.access.apdu;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.io.ByteArrayOutputStream;

public class ApduCommand {
    private static final int CLA_CHAINING = 0x10;
    private static final int CLA_SECURE_MESSAGING = 0x0C;

    private final byte[] header;
    private final byte[] data;
    private final Integer le;

    /** @param le expected response length 1..256, or null for none */
    public ApduCommand(int cla, int ins, int p1, int p2, byte[] data, Integer le) {
        if (data != null && data.length > 255) {
            throw new IllegalArgumentException("Short APDU data is at most 255 bytes");
        }
        if (le != null && (le < 1 || le > 256)) {
            throw new IllegalArgumentException("Le out of range: " + le);
        }
        this.header = new byte[] {(byte) cla, (byte) ins, (byte) p1, (byte) p2};
        this.data = data == null ? new byte[0] : data.clone();
        this.le = le;
    }

    /** Reads the four cases of ISO 7816-4 short APDUs; throws IllegalArgumentException on other input. */
    public static ApduCommand parse(byte[] bytes) {
        if (bytes == null || bytes.length < 4) {
            throw new IllegalArgumentException("An APDU needs at least CLA INS P1 P2");
        }
        byte[] data = null;
        Integer le = null;
        if (bytes.length == 5) {
            le = decodeLe(bytes[4]);
        } else if (bytes.length > 5) {
            int lc = bytes[4] & 0xFF;
            if (lc == 0 || (bytes.length != 5 + lc && bytes.length != 6 + lc)) {
                throw new IllegalArgumentException("Lc " + lc + " does not fit " + bytes.length + " bytes");
            }
            data = new byte[lc];
            System.arraycopy(bytes, 5, data, 0, lc);
            if (bytes.length == 6 + lc) {
                le = decodeLe(bytes[5 + lc]);
            }
        }
        return new ApduCommand(bytes[0], bytes[1], bytes[2], bytes[3], data, le);
    }

    private static int decodeLe(byte le) {
        return le == 0 ? 256 : le & 0xFF;
    }

    /** SELECT by DF name (interindustry class, INS A4, P1 04). */
    public boolean isSelectAid() {
        return (header[0] & 0x80) == 0 && header[1] == (byte) 0xA4 && header[2] == 0x04;
    }

    public byte[] getHeader() {
        return header.clone();
    }

    /** The command data, empty when there is none. */
    public byte[] getData() {
        return data.clone();
    }

    public Integer getLe() {
        return le;
    }

    public boolean isChained() {
        return (header[0] & CLA_CHAINING) != 0;
    }

    public boolean usesSecureMessaging() {
        return (header[0] & CLA_SECURE_MESSAGING) != 0;
    }

    /** The same INS P1 P2 without data or Le, the CLA chaining and secure-messaging bits set from the flags. */
    public ApduCommand copyWithoutData(boolean secureMessaging, boolean chained) {
        int cla = header[0] & ~(CLA_CHAINING | CLA_SECURE_MESSAGING);
        if (secureMessaging) {
            cla |= CLA_SECURE_MESSAGING;
        }
        if (chained) {
            cla |= CLA_CHAINING;
        }
        return new ApduCommand(cla, header[1], header[2], header[3], null, null);
    }

    public byte[] toBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header, 0, header.length);
        if (data.length > 0) {
            out.write(data.length);
            out.write(data, 0, data.length);
        }
        if (le != null) {
            out.write(le == 256 ? 0 : le);
        }
        return out.toByteArray();
    }

    public String toHexString() {
        return HexUtils.toHex(toBytes());
    }
}
