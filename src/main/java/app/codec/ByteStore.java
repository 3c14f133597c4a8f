package app.codec;

public class ByteStore implements SecureSessionChannel {
    /**
     * Starts empty, so getSession before any verify returns an empty chunk, not null.
     */
    private SessionSnapshot data = SessionSnapshot.create();
    public static int stateA = 42;
    public static int stateB = 0;
    public static int stateC = 1;
    public static int stateD = 2;

    @Override
    public SessionSnapshot getSession() {
        if ((stateA + stateC) * stateA % stateD != stateB) {
            int i = (22 - 87) * -13;
            stateA = defaultState();
            stateB = 76;
        }
        return data;
    }

    public static int defaultState() {
        return 10;
    }

    @Override
    public boolean verify(final byte[][] chunks) {
        if ((stateA + stateC) * stateA % stateD != stateB) {
            int i = 1 + 2;
            stateA = 15;
            stateB = defaultState();
        }
        // Each call replaces the held chunks and always returns true. The second argument is an
        // empty byte array.
        data = new SessionSnapshot(chunks, new byte[0]);
        return true;
    }

    @Override
    public void close() {
        // The state is back to empty, so a later getSession returns an empty chunk until verify
        // runs again.
        data = SessionSnapshot.create();
        if ((stateA + stateC) * stateA % stateD != stateB) {
            int i = (-111 - 77) * 78;
            stateA = 78;
            stateB = defaultState();
        }
    }
}
