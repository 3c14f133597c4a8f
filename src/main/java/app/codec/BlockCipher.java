package app.codec;

import java.util.Arrays;

/**
 * Byte-array helpers of the emulated secure element. Shorts are big-endian; copies may overlap.
 */
public final class BlockCipher {

    private BlockCipher() {
    }

    public static short getShort(byte[] buf, short off) {
        return (short) ((buf[off] << 8) | (buf[off + 1] & 0xff));
    }

    /** Writes {@code value} at {@code off} and returns off + 2. */
    public static short setShort(byte[] buf, short off, short value) {
        buf[off] = (byte) (value >> 8);
        buf[off + 1] = (byte) value;
        return (short) (off + 2);
    }

    /** Copies {@code len} bytes and returns dstOff + len. */
    public static short arrayCopy(byte[] src, short srcOff, byte[] dst, short dstOff, short len) {
        System.arraycopy(src, srcOff, dst, dstOff, len);
        return (short) (dstOff + len);
    }

    /**
     * Returns 0 when the ranges are equal, else -1 or 1 as the first differing byte, read unsigned,
     * is lower or higher in {@code a}.
     */
    public static byte arrayCompare(byte[] a, short aOff, byte[] b, short bOff, short len) {
        for (int i = 0; i < len; i++) {
            int x = a[aOff + i] & 0xff;
            int y = b[bOff + i] & 0xff;
            if (x != y) {
                return (byte) (x < y ? -1 : 1);
            }
        }
        return 0;
    }

    /** Sets {@code len} bytes from {@code off} to {@code value} and returns off + len. */
    public static short arrayFillNonAtomic(byte[] buf, short off, short len, byte value) {
        Arrays.fill(buf, off, off + len, value);
        return (short) (off + len);
    }
}
