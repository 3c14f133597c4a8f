package app.codec;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.CBCBlockCipherMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * A symmetric MAC signature. Tag 0x12 is the AES-128 CBC-MAC, keyed by a {@link KeyPipeline}; tags 1
 * to 8 are DES MACs, for which no key type exists, so their keys are refused.
 */
public class ByteValueIndexed extends TlvCodec {

    private static final byte TAG_AES_MAC = 0x12;
    private static final short ILLEGAL_VALUE = 1;
    private static final short INVALID_INIT = 4;

    private final byte tag;
    private CBCBlockCipherMac mac;

    public ByteValueIndexed(byte tag) throws ApduException {
        this.tag = tag;
    }

    @Override
    public short getLength() throws ApduException {
        if (tag == TAG_AES_MAC) {
            return 16;
        }
        // DES MAC4 tags are odd, DES MAC8 tags are even
        return (short) (tag % 2 == 1 ? 4 : 8);
    }

    @Override
    public byte getAlgorithm() {
        return tag;
    }

    @Override
    public void init(Pipeline key, byte mode) throws ApduException {
        initMac(key, null);
    }

    @Override
    public void init(Pipeline key, byte mode, byte[] src, short srcOff, short len) throws ApduException {
        byte[] iv = new byte[len];
        System.arraycopy(src, srcOff, iv, 0, len);
        initMac(key, iv);
    }

    private void initMac(Pipeline key, byte[] iv) {
        if (tag != TAG_AES_MAC || !(key instanceof KeyPipeline)) {
            ApduException.throwReason(ILLEGAL_VALUE);
        }
        byte[] keyBytes = new byte[16];
        ((KeyPipeline) key).getKey(keyBytes, (short) 0);
        mac = new CBCBlockCipherMac(new AESEngine(), 128);
        KeyParameter keyParameter = new KeyParameter(keyBytes);
        mac.init(iv == null ? keyParameter : new ParametersWithIV(keyParameter, iv));
    }

    @Override
    public void update(byte[] buf, short off, short len) throws ApduException {
        if (mac == null) {
            ApduException.throwReason(INVALID_INIT);
        }
        mac.update(buf, off, len);
    }

    /** Signs what was written plus the source range into dst and returns the MAC length. */
    @Override
    public short sign(byte[] src, short srcOff, short len, byte[] dst, short dstOff) throws ApduException {
        update(src, srcOff, len);
        return (short) mac.doFinal(dst, dstOff);
    }

    /** Checks the MAC of what was written plus the range of a against the bLen bytes of b. */
    @Override
    public boolean verify(byte[] a, short aOff, short len, byte[] b, short bOff, short bLen)
            throws ApduException {
        byte[] expected = new byte[16];
        sign(a, aOff, len, expected, (short) 0);
        if (bLen != expected.length) {
            return false;
        }
        int diff = 0;
        for (int i = 0; i < bLen; i++) {
            diff |= expected[i] ^ b[bOff + i];
        }
        return diff == 0;
    }
}
