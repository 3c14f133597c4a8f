package app.codec;

/**
 * Timings of a session save: the time to encrypt the chunks and the time to store them.
 */
public class Tick extends StoreEvent {

    private final int encryptTime;
    private final int storeTime;

    public Tick(int encryptTime, int storeTime) {
        this.encryptTime = encryptTime;
        this.storeTime = storeTime;
    }

    public int getEncryptTime() {
        return encryptTime;
    }

    public int getStoreTime() {
        return storeTime;
    }
}
