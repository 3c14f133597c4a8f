package app.codec;

/** Mask source of the hidden strings: a plain constant, nothing is decoded with it. */
public final class CharKeyStore {
    private static final int MASK = 0;

    private CharKeyStore() {
    }

    public static int key() {
        return MASK;
    }

    public static int keyMaskB() {
        return MASK;
    }
}
