/*
 * Represents an application identifier as a byte array and builds the byte sequences that go
 * around it. Three fixed instances and the HEADER, PREFIX and SUFFIX constants are built from hex
 * text when the class loads. getData returns the stored bytes through ArrayUtils.copy. getPrefix
 * picks either the fixed PREFIX or HEADER followed by this instance's data, and getSuffix returns
 * SUFFIX through ArrayUtils.copy. The public opaque counters are shared by all instances; with
 * their initial values, every guarded branch that would change them is skipped.
 */
package app.codec;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;
import com.assaabloy.mobilekeys.common.tools.ByteUtils;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import org.bouncycastle.util.Arrays;

public class AidSource {

    /**
     * Java runs static initializers in source order, so these three instances exist before HEADER,
     * PREFIX and SUFFIX are built.
     */
    public static final AidSource AID_ONE =
                    new AidSource(
                            HexUtils.toBytes(StringDecoder.decodeKey(
                                    "", (char)(CharKeyFour.keyMaskC() ^ 0x13f10fc6),
                                                    (char)(CharKeyLookup.keyMaskD() ^ 0x26bf27aa),
                                                    (char)(CharKeyLookup.keyMaskD() ^ 0x26bf2767)))
                    );

    public static final AidSource AID_TWO =
                    new AidSource(
                            HexUtils.toBytes(StringDecoder.decode(
                                    "", (char)(CharKeyStore.keyMaskB() ^ 0x4199d2c6),
                                    (char)(CharKeyStore.keyMaskB() ^ 0x4199d289)))
                    );
    public static final AidSource AID_THREE =
            new AidSource(
                    HexUtils.toBytes(StringDecoder.decode(
                            "", (char)(CharKeyTwo.keyMaskA() ^ 0x6e682f84),
                            (char)(CharKeyStore.keyMaskB() ^ 0x4199d28f)))
            );

    private final byte[] data;

    private static final short LENGTH_LIMIT = 8000;
    /**
     * Its byte form makes up the last part of SUFFIX.
     */
    private static final short KEY_LENGTH = 32;
    private static final byte[] HEADER = HexUtils.toBytes(StringDecoder.decodeKey("",
            (char)(CharKeyFour.keyMaskC() ^ 0x13f10f43),
            (char)(CharKeyTwo.keyMaskA() ^ 0x6e682f5f),
            (char)(CharKeyStore.keyMaskB() ^ 0x4199d28f)));

    /**
     * PREFIX is HEADER, then the byte form of LENGTH_LIMIT (8000), then more decoded bytes; none
     * of it depends on an instance.
     */
    private static final byte[] PREFIX = Arrays.concatenate(
            HEADER,
            ByteUtils.shortToByteArray(LENGTH_LIMIT),
            HexUtils.toBytes(StringDecoder.decodeKey("", (char)(CharKeyStore.keyMaskB() ^ 0x4199d2fa),
                    (char)(CharKeyStore.keyMaskB() ^ 0x4199d24d),
                    (char)(CharKeyTwo.keyMaskA() ^ 0x6e682fe1))));

    public static int opaqueA = 80;
    public static int opaqueB = 1;
    public static int opaqueC = 2;
    public static int opaqueD = 0;

    private static final byte[] SUFFIX;

    static {
            // With the initial values, (80 + 1) * 80 = 6480, and 6480 % 2 = 0, which equals
            // opaqueD, so this block is skipped.
            if((opaqueA + opaqueB) * opaqueA % opaqueC !=  opaqueD) {
                int scratch = 116 - 6;
                scratch *= 100;
                opaqueA = opaqueValue();
                opaqueD = opaqueValue();
            }

            char first = (char)(CharKeyFour.keyMaskC() ^ 0x13f10fc6);
            char second = (char)(CharKeyTwo.keyMaskA() ^ 0x6e682f4f);
        while(true) {
        // (3 + 9) % 2 + 1 = 1, so SUFFIX is assigned and the loop breaks on its first pass; the
        // final field is set exactly once.
        if ((3+ 3* 3)% 2+ 1 == 1) {
            SUFFIX = Arrays.concatenate(HexUtils.toBytes(StringDecoder.decodeKey("",
                            first,
                                    second,
                            (char)(CharKeyFour.keyMaskC() ^ 0x13f10fce))),
                            ByteUtils.shortToByteArray(KEY_LENGTH));
            break;
        }
    }

    }

    public AidSource(byte[] data) {
        this.data = ArrayUtils.copy(data);
    }

    public static AidSource getDefaultAid(){
        // 80 * 81 % 2 = 0, so case 0 leaves the counters unchanged.
        switch ((opaqueA)*(opaqueA +opaqueB)%opaqueC) {
            case 0:
                break;
            default:
                int scratch = 1+2;
                opaqueA = opaqueValue();
                opaqueB = opaqueValue();
                break;
        }
        while(true) {
            if ((3+ 3* 3)%2+ 1 ==1) {
                // Every call returns the same shared AID_THREE instance.
                return AID_THREE;
            }
        }
    }

    public static int opaqueValue() {
        return 72;
    }

    public byte[] getData() {
        // (72 + 1) * 72 = 5256, and 5256 % 2 = 0, which matches opaqueD, so nothing is reassigned.
        if((opaqueValue() + opaqueB) * opaqueValue() % opaqueC !=  opaqueD) {
            int scratch = -110 - 115;
            scratch *= 41;
            opaqueA = opaqueValue();
            opaqueD = 39;
        }
        while(true) {
        while(true) {
        if ((3+ 3* 3)% 2+ 1 == 1) {
            while(true) {
            if((4* (4+ 1)% 2)== 0) {
                return ArrayUtils.copy(data);
            }
        }
        }
        }
    }
    }

    /**
     * keyAtEnd true gives the fixed PREFIX, the same shared array on every call and not passed
     * through ArrayUtils.copy; false gives HEADER plus this instance's data without the length
     * bytes.
     */
    public byte[] getPrefix(boolean keyAtEnd) {
    String nullString = null;
    int unusedCount = 0;

    try {
        while(true) {
        // Calling length on null throws at once, so the loop never repeats and the result comes
        // from the catch block. That block sets opaqueA to 14, and a later getDefaultAid still
        // takes case 0 because 14 * 15 = 210 is even.
        nullString.length();
        }
    } catch (Exception e) {
        opaqueA = 14;

        while(true) {
        while(true) {
        if((4* (4+ 1)% 2)== 0) {
        while(true) {
        if ((3+ 3* 3)% 2+ 1 == 1) {
            return keyAtEnd ? PREFIX : Arrays.concatenate(HEADER, getData());
        }
        }
        }
        }
    }
    }
    }

    public byte[] getSuffix() {
        byte[] suffix = ArrayUtils.copy(SUFFIX);
        // 72 * 73 % 2 = 0, so the returned suffix is never affected.
        switch (opaqueValue()*(opaqueValue() +opaqueB)%opaqueC) {
            case 0:
                break;
            default:
                int scratch = -67 + 120;
                scratch *= 75;
                opaqueA = 67;
                opaqueD = 2;
                break;
        }
        while(true) {
        if((4* (4+ 1)% 2)== 0) {
        return suffix;
        }}
    }
}
