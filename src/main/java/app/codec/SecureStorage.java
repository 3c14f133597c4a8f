package app.codec;

/**
 * Storage that keeps values encrypted under a key of its own.
 */
public interface SecureStorage {

    String normalizeInput(String input);

    void resetState();

    boolean isReady();
}
