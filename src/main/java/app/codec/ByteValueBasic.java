package app.codec;

/**
 * A public-key signature (RSA and ECDSA tags). No public or private key type exists, so every key
 * is refused and the signature is never initialised.
 */
public class ByteValueBasic extends TlvCodec {

    private static final short ILLEGAL_VALUE = 1;
    private static final short INVALID_INIT = 4;

    private final byte tag;

    public ByteValueBasic(byte tag) throws ApduException {
        this.tag = tag;
    }

    @Override
    public short getLength() throws ApduException {
        ApduException.throwReason(INVALID_INIT);
        return 0;
    }

    @Override
    public byte getAlgorithm() {
        return tag;
    }

    @Override
    public void init(Pipeline key, byte mode) throws ApduException {
        ApduException.throwReason(ILLEGAL_VALUE);
    }

    @Override
    public void update(byte[] buf, short off, short len) throws ApduException {
        ApduException.throwReason(INVALID_INIT);
    }

    @Override
    public short sign(byte[] src, short srcOff, short len, byte[] dst, short dstOff) throws ApduException {
        ApduException.throwReason(INVALID_INIT);
        return 0;
    }

    @Override
    public boolean verify(byte[] a, short aOff, short len, byte[] b, short bOff, short bLen)
            throws ApduException {
        ApduException.throwReason(INVALID_INIT);
        return false;
    }

    @Override
    public void init(Pipeline key, byte mode, byte[] src, short srcOff, short len) throws ApduException {
        ApduException.throwReason(ILLEGAL_VALUE);
    }
}
