/*
 * Declares an abstract table with update, doFinal, reset and length and algorithm queries. Its
 * factory rejects a true flag with reason 3 and otherwise builds a CharTableImpl for the tag,
 * without checking the tag against the ALG constants.
 */
package app.codec;

public abstract class CharTable {
    public static final byte ALG_SHA1 = (byte) 0x01;
    public static final byte ALG_MD5 = (byte) 0x02;
    public static final byte ALG_RIPEMD160 = (byte) 0x03;
    public static final byte ALG_SHA256 = (byte) 0x04;
    public static final short LENGTH_SHA1 = (short) 0x14;


/**
 * Any tag byte reaches the constructor, including values outside 0x01..0x04.
 */
public static final CharTable getInstance(byte tag, boolean flag) throws ApduException {
        if (flag) {
            ApduException.throwReason((short) 3);
        }
        return new CharTableImpl(tag);
    }

    public abstract short doFinal(byte[] src, short srcOff, short len, byte[] dst, short dstOff);

    public abstract void update(byte[] src, short off, short len);

    public abstract byte getLength();

    public abstract byte getAlgorithm();

    public abstract void reset();
}
