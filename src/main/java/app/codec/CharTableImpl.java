package app.codec;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.RIPEMD160Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;

/** A message digest: tags 1 to 4 are SHA-1, MD5, RIPEMD-160 and SHA-256. */
public class CharTableImpl extends CharTable {

    private final byte tag;
    private final Digest digest;

    public CharTableImpl(byte tag) throws ApduException {
        this.tag = tag;
        switch (tag) {
            case ALG_SHA1:
                digest = new SHA1Digest();
                break;
            case ALG_MD5:
                digest = new MD5Digest();
                break;
            case ALG_RIPEMD160:
                digest = new RIPEMD160Digest();
                break;
            case ALG_SHA256:
                digest = new SHA256Digest();
                break;
            default:
                digest = null;
                ApduException.throwReason((short) 3);
        }
    }

    /** Digests what was written plus the source range into dst, returns the digest length and resets. */
    @Override
    public short doFinal(byte[] src, short srcOff, short len, byte[] dst, short dstOff) {
        digest.update(src, srcOff, len);
        return (short) digest.doFinal(dst, dstOff);
    }

    @Override
    public void update(byte[] src, short off, short len) {
        digest.update(src, off, len);
    }

    @Override
    public byte getLength() {
        return (byte) digest.getDigestSize();
    }

    @Override
    public byte getAlgorithm() {
        return tag;
    }

    @Override
    public void reset() {
        digest.reset();
    }
}
