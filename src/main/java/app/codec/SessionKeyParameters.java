package app.codec;

/**
 * What the session keys of a secure-messaging session are derived from: the shared secret of the mutual
 * authentication, its context (both parties' challenges) and the initial send sequence counter.
 */
public class SessionKeyParameters {
    private final byte[] sharedSecret;
    private final byte[] context;
    private final byte[] sendSequenceCounter;

    public SessionKeyParameters(byte[] sharedSecret, byte[] context, byte[] sendSequenceCounter) {
        this.sharedSecret = sharedSecret.clone();
        this.context = context.clone();
        this.sendSequenceCounter = sendSequenceCounter.clone();
    }

    public byte[] getSharedSecret() {
        return sharedSecret.clone();
    }

    public byte[] getContext() {
        return context.clone();
    }

    public byte[] getSendSequenceCounter() {
        return sendSequenceCounter.clone();
    }
}
