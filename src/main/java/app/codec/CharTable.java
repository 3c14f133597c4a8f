package app.codec;

public abstract class CharTable {
    public static final byte TAG_ONE_ALT = (byte) 0x01;
    public static final byte TAG_TWO_ALT = (byte) 0x02;
    public static final byte TAG_THREE_ALT = (byte) 0x03;
    public static final byte TAG_FOUR_ALT = (byte) 0x04;
    public static final short LENGTH_TWENTY = (short) 0x14;


/**
 * When flag is set, status 3 is checked before any table is built; otherwise the tag goes straight
 * to CharTableImpl.
 */
public static final CharTable createChannel(byte tag, boolean flag) throws ApduException {
        if (flag) {
            ApduException.checkStatus((short) 3);
        }
        return new CharTableImpl(tag);
    }

    public abstract short copyBytes(byte[] src, short srcOff, short len, byte[] dst, short dstOff);

    public abstract void writeBytes(byte[] src, short off, short len);

    public abstract byte readByte();

    public abstract byte readTag();

    public abstract void flush();
}
