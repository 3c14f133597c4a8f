/*
 * Defines an abstract tagged codec that exposes two init overloads taking a Pipeline and a mode,
 * update over a byte range, sign into an output buffer, and verify of one range against another.
 * The static getInstance factory picks the concrete class from the tag byte. A true flag, or a tag
 * with no mapping, is rejected with reason 3.
 */
package app.codec;

public abstract class TlvCodec {
    /**
     * The tag constants run in order from 0x01 to 0x18, and TAG_n holds the value n, so TAG_10 is
     * 0x0A and TAG_24 is 0x18.
     */
    public static final byte TAG_1 = (byte) 0x01;
    public static final byte TAG_2 = (byte) 0x02;
    public static final byte TAG_3 = (byte) 0x03;
    public static final byte TAG_4 = (byte) 0x04;
    public static final byte TAG_5 = (byte) 0x05;
    public static final byte TAG_6 = (byte) 0x06;
    public static final byte TAG_7 = (byte) 0x07;
    public static final byte TAG_8 = (byte) 0x08;
    public static final byte TAG_9 = (byte) 0x09;
    /**
     * The cast makes 0xD1 the signed byte -47; getInstance has no case for it, so it reaches the
     * default branch.
     */
    public static final byte TAG_NEG_47 = (byte) 0xD1;
    public static final byte TAG_10 = (byte) 0x0A;
    public static final byte TAG_11 = (byte) 0x0B;
    public static final byte TAG_12 = (byte) 0x0C;
    public static final byte TAG_13 = (byte) 0x0D;
    public static final byte TAG_14 = (byte) 0x0E;
    public static final byte TAG_15 = (byte) 0x0F;
    public static final byte TAG_16 = (byte) 0x10;
    public static final byte TAG_17 = (byte) 0x11;
    public static final byte TAG_18 = (byte) 0x12;
    public static final byte TAG_19 = (byte) 0x13;
    public static final byte TAG_20 = (byte) 0x14;
    public static final byte TAG_21 = (byte) 0x15;
    public static final byte TAG_22 = (byte) 0x16;
    public static final byte TAG_23 = (byte) 0x17;
    public static final byte TAG_24 = (byte) 0x18;
    /**
     * These repeat the values of TAG_1 and TAG_2, so getInstance cannot tell them apart and maps
     * both to ByteValueIndexed.
     */
    public static final byte TAG_ALT_1 = (byte) 0x01;
    public static final byte TAG_ALT_2 = (byte) 0x02;


    /**
     * For example, TAG_5 gives a ByteValueIndexed and TAG_10 gives a ByteValueBasic. TAG_18 (0x12)
     * joins the indexed group, while TAG_17 (0x11) and TAG_24 (0x18) join the basic one, so
     * neither group is a contiguous run of tags.
     */
    public static final TlvCodec getInstance(byte tag, boolean flag) throws ApduException {
        TlvCodec codec = null;
        // This check runs before the switch, so a true flag rejects even a tag that has a mapping.
        if (flag) {
            ApduException.throwReason((short) 3);
        }
        switch (tag) {
            case 0x01:
            case 0x02:
            case 0x03:
            case 0x04:
            case 0x05:
            case 0x06:
            case 0x07:
            case 0x08:
            case 0x12:
                codec = new ByteValueIndexed(tag);
                break;
            case 0x09:
            case 0x0A:
            case 0x0B:
            case 0x0C:
            case 0x0D:
            case 0x11:
            case 0x18:
                codec = new ByteValueBasic(tag);
                break;
            // Every other tag, including 0x0E, 0x0F, 0x10 and 0x13 to 0x17, lands here. The codec
            // stays null, so null is returned if throwReason returns.
            default:
                ApduException.throwReason((short) 3);
        }
        return codec;
    }

    public abstract short getLength() throws ApduException;

    public abstract byte getAlgorithm();

    public abstract void init(Pipeline key, byte mode) throws ApduException;

    public abstract void update(byte[] buf, short off, short len) throws ApduException;

    public abstract short sign(byte[] src, short srcOff, short len, byte[] dst, short dstOff) throws ApduException;

    /**
     * The two ranges carry separate lengths, len bytes from a and bLen bytes from b.
     */
    public abstract boolean verify(byte[] a, short aOff, short len, byte[] b, short bOff, short bLen) throws ApduException;

    public abstract void init(Pipeline key, byte mode, byte[] src, short srcOff, short len) throws ApduException;
}
