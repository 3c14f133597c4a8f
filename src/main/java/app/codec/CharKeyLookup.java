package app.codec;

/** Mask source of the hidden strings: a plain constant, nothing is decoded with it. */
public final class CharKeyLookup {
    private static final int MASK = 0;

    private CharKeyLookup() {
    }

    public static int key() {
        return MASK;
    }

    public static int keyMask() {
        return MASK;
    }

    public static int keyMaskD() {
        return MASK;
    }
}
