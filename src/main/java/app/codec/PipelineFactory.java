package app.codec;

/**
 * Creates keys. Only AES-128 ({@code type} 15, {@code bits} 128) is supported.
 */
public final class PipelineFactory {

    public static final byte TYPE_AES = 15;

    private PipelineFactory() {
    }

    /**
     * Returns a fresh AES key that is not set yet; {@code encrypted} (key kept encrypted) is not
     * needed in memory and is ignored.
     *
     * @throws IllegalArgumentException for any other type or size
     */
    public static Pipeline build(byte type, short bits, boolean encrypted) {
        if (type != TYPE_AES || bits != 128) {
            throw new IllegalArgumentException("Unsupported key type " + type + "/" + bits);
        }
        return new AesKey();
    }

    /** AES-128 key. */
    private static final class AesKey implements KeyPipeline {
        private final byte[] key = new byte[16];

        @Override
        public void setKey(byte[] data, short off) {
            System.arraycopy(data, off, key, 0, 16);
        }

        @Override
        public byte getKey(byte[] out, short off) {
            System.arraycopy(key, 0, out, off, 16);
            return 16;
        }

    }
}
