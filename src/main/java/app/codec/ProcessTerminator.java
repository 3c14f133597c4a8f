package app.codec;

/**
 * Utility class for terminating the current process.
 */
public final class ProcessTerminator {
    // Private constructor prevents instantiation
    private ProcessTerminator() {
        // Utility class should not be instantiated
    }
    
    /**
     * Terminates the current process
     */
    public static void terminateProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
