package app.codec;

/**
 * Timing of a session load: the time to decrypt the stored chunks.
 */
public class Delta extends StoreEvent {

    private final int loadTime;

    public Delta(int loadTime) {
        this.loadTime = loadTime;
    }

    public int getLoadTime() {
        return loadTime;
    }
}
