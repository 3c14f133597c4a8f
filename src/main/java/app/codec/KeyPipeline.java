package app.codec;

/**
 * A 16-byte AES key, set from and read out into byte arrays.
 */
public interface KeyPipeline extends Pipeline {

    /** Sets the key from the 16 bytes at {@code off}. */
    void setKey(byte[] data, short off);

    /** Writes the 16 key bytes to {@code out} at {@code off} and returns 16. */
    byte getKey(byte[] out, short off);
}
