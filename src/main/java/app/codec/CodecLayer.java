package app.codec;

import java.util.Arrays;

/**
 * The AID (application identifier) of an applet: up to 16 bytes.
 */
public final class CodecLayer {

    private final byte[] aid;

    public CodecLayer(byte[] bytes, short off, byte len) {
        aid = Arrays.copyOfRange(bytes, off, off + len);
    }

    /** Tells whether {@code buf[off..off+len)} holds exactly this AID. */
    public boolean matches(byte[] buf, short off, byte len) {
        return len == aid.length && Arrays.equals(aid, 0, len, buf, off, off + len);
    }

    /** Copies the AID bytes to {@code dest} at {@code off} and returns their count. */
    public byte getBytes(byte[] dest, short off) {
        System.arraycopy(aid, 0, dest, off, aid.length);
        return (byte) aid.length;
    }
}
