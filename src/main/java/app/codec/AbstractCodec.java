package app.codec;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * An applet of the emulated secure element. Each one registers itself under its AID, and other
 * code finds it there with {@link #lookup} and asks it for its shared object with
 * {@link #takeBuffer}.
 */
public abstract class AbstractCodec {

    private static final Map<ByteBuffer, AbstractCodec> REGISTRY = new HashMap<>();

    protected AbstractCodec() {
    }

    /** Registers this applet under the AID {@code aid[off..off+len)}, replacing any earlier one. */
    public void register(byte[] aid, short off, byte len) {
        byte[] key = new byte[len];
        System.arraycopy(aid, off, key, 0, len);
        synchronized (REGISTRY) {
            REGISTRY.put(ByteBuffer.wrap(key), this);
        }
    }

    /** Returns the applet registered under {@code aid}, or null. */
    public static AbstractCodec lookup(CodecLayer aid) {
        byte[] key = new byte[16];
        byte len = aid.getBytes(key, (short) 0);
        synchronized (REGISTRY) {
            return REGISTRY.get(ByteBuffer.wrap(key, 0, len));
        }
    }

    /**
     * Returns the object this applet shares with the client applet {@code client}, or null when it
     * shares none; {@code param} is the client's own argument.
     */
    public SecureMessaging takeBuffer(CodecLayer client, byte param) {
        return null;
    }

    /** Processes one command sent to this applet. */
    public abstract void resetState(CallContext ctx);
}
