package app.codec;

/**
 * A block cipher run by {@link BlockMath#processBlock} and {@link BlockMath#processAll}.
 */
public interface ByteCursor {

    /** Processes {@code len} bytes and ends the chain; returns the count written. */
    short moveBytes(byte[] in, short inOff, short len, byte[] out, short outOff);

    /** Processes {@code len} bytes and keeps the chain for the next call; returns the count written. */
    short moveRun(byte[] in, short inOff, short len, byte[] out, short outOff);
}
