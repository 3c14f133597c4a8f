// Stand-in for the credential access library (com.assaabloy.seos.access), which no registry serves:
// builds the credential applet's commands. ISO commands use their ISO codes; the proprietary (CLA 80) codes are
// this stand-in's own choice. Commands differ in CLA/INS/P1, the activate/deactivate group in P2 only.
package com.assaabloy.seos.access.apdu;

import com.assaabloy.seos.access.domain.Oid;

import java.io.ByteArrayOutputStream;

public final class SeosApduFactory {
    private static final int ISO = 0x00;
    private static final int PROPRIETARY = 0x80;
    private static final int INS_SELECT_ADF = 0xA5;
    private static final int INS_LIST_ADF = 0xA6;
    private static final int INS_AMR = 0xA8;
    private static final int INS_ACTIVATION = 0xA9;
    private static final int INS_AKE = 0xAC;
    private static final int INS_FILE_SYSTEM = 0xAE;
    private static final int P2_ADF = 0x01;
    private static final int P2_GLOBAL = 0x02;
    private static final int P2_ONE_TIME = 0x04;
    private static final int P2_DEACTIVATE = 0x08;
    private static final int TAG_LIST = 0x5C;
    private static final int ANY_LENGTH = 256;

    private SeosApduFactory() {
    }

    public static ApduCommand selectAidCommand(byte[] aid) {
        return new ApduCommand(ISO, 0xA4, 0x04, 0x00, aid, ANY_LENGTH);
    }

    /** Selects the ADF of the first OID (values without tag) that the applet holds; P2 is the key index. */
    public static ApduCommand selectAdfCommand(byte keyIndex, byte[][] oids) {
        return new ApduCommand(PROPRIETARY, INS_SELECT_ADF, 0x04, keyIndex, oidObjects(oids), ANY_LENGTH);
    }

    public static ApduCommand adminSelectAdfCommand(byte[][] oids) {
        return new ApduCommand(PROPRIETARY, INS_SELECT_ADF, 0x08, 0x00, oidObjects(oids), ANY_LENGTH);
    }

    public static ApduCommand selectGlobalAdfWithResponseCommand(byte keyIndex) {
        return new ApduCommand(PROPRIETARY, INS_SELECT_ADF, 0x01, keyIndex, null, ANY_LENGTH);
    }

    public static ApduCommand selectGlobalAdfCommand() {
        return new ApduCommand(PROPRIETARY, INS_SELECT_ADF, 0x02, 0x00, null, null);
    }

    /** Lists the ADFs; P2 bit 0 and bit 1 carry the two options. */
    public static ApduCommand listAdfCommand(boolean first, boolean second) {
        int p2 = (first ? 1 : 0) | (second ? 2 : 0);
        return new ApduCommand(PROPRIETARY, INS_LIST_ADF, 0x00, p2, null, ANY_LENGTH);
    }

    public static ApduCommand getChallengeCommand(byte keyIndex, byte[] data) {
        return new ApduCommand(ISO, 0x84, 0x00, keyIndex, data, ANY_LENGTH);
    }

    /** GET DATA for the given tags, sent as a tag list (5C). */
    public static ApduCommand getDataCommand(byte[] tags) {
        byte[] data = null;
        if (tags != null && tags.length > 0) {
            data = new byte[tags.length + 2];
            data[0] = TAG_LIST;
            data[1] = (byte) tags.length;
            System.arraycopy(tags, 0, data, 2, tags.length);
        }
        return new ApduCommand(ISO, 0xCB, 0x3F, 0xFF, data, ANY_LENGTH);
    }

    public static ApduCommand putDataCommand() {
        return new ApduCommand(ISO, 0xDB, 0x3F, 0xFF, null, null);
    }

    public static ApduCommand amrCommand() {
        return new ApduCommand(PROPRIETARY, INS_AMR, 0x00, 0x00, null, null);
    }

    public static ApduCommand removeApplicationCommand(Oid oid) {
        return new ApduCommand(ISO, 0xE4, 0x00, 0x00, oid.tlvEncode(), null);
    }

    /** GET RESPONSE for the count of bytes that a 61xx status word gives. */
    public static ApduCommand getResponseCommand(StatusWord bytesRemaining) {
        int count = bytesRemaining.sw2();
        return new ApduCommand(ISO, 0xC0, 0x00, 0x00, null, count == 0 ? ANY_LENGTH : count);
    }

    public static ApduCommand activateAdfCommand(byte[] oid, boolean oneTime) {
        return activation(P2_ADF | (oneTime ? P2_ONE_TIME : 0), new Oid(oid).tlvEncode());
    }

    public static ApduCommand activateGlobal() {
        return activation(P2_GLOBAL, null);
    }

    public static ApduCommand activateGlobalOneTime() {
        return activation(P2_GLOBAL | P2_ONE_TIME, null);
    }

    public static ApduCommand deactivateAdfCommand(byte[] oid, boolean oneTime) {
        return activation(P2_DEACTIVATE | P2_ADF | (oneTime ? P2_ONE_TIME : 0), new Oid(oid).tlvEncode());
    }

    public static ApduCommand deactivateGlobalCommand() {
        return activation(P2_DEACTIVATE | P2_GLOBAL, null);
    }

    public static ApduCommand akeCommand(byte keyIndex) {
        return new ApduCommand(PROPRIETARY, INS_AKE, 0x00, keyIndex, null, ANY_LENGTH);
    }

    public static ApduCommand generalAuthenticateEcc(byte keyIndex) {
        return new ApduCommand(ISO, 0x87, 0x00, keyIndex, null, ANY_LENGTH);
    }

    public static ApduCommand generalAuthenticateEccTerminalMode(byte keyIndex) {
        return new ApduCommand(ISO, 0x86, 0x00, keyIndex, null, ANY_LENGTH);
    }

    public static ApduCommand clearFileSystemCommand() {
        return new ApduCommand(PROPRIETARY, INS_FILE_SYSTEM, 0x00, 0x00, null, null);
    }

    public static ApduCommand initializeFileSystemCommand(byte[] data) {
        return new ApduCommand(PROPRIETARY, INS_FILE_SYSTEM, 0x01, 0x00, data, null);
    }

    private static ApduCommand activation(int p2, byte[] data) {
        return new ApduCommand(PROPRIETARY, INS_ACTIVATION, 0x00, p2, data, null);
    }

    private static byte[] oidObjects(byte[][] oids) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] oid : oids) {
            byte[] encoded = new Oid(oid).tlvEncode();
            out.write(encoded, 0, encoded.length);
        }
        return out.toByteArray();
    }
}
