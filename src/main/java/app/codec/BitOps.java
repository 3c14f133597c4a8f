package app.codec;

/**
 * Transactions of the emulated secure element. Memory writes on the JVM cannot be torn, so a
 * transaction only keeps its nesting depth.
 */
public final class BitOps {

    private static byte depth;

    private BitOps() {
    }

    public static synchronized void beginTransaction() {
        depth++;
    }

    public static synchronized void commitTransaction() {
        depth--;
    }

    /** Returns 0 when no transaction is open. */
    public static synchronized byte getTransactionDepth() {
        return depth;
    }

    /** Unused objects are left to the garbage collector. */
    public static void requestObjectDeletion() {
    }
}
