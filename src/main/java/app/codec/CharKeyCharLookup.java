package app.codec;

/** Mask source of the hidden strings: a plain constant, nothing is decoded with it. */
public final class CharKeyCharLookup {
    private static final int MASK = 0;

    private CharKeyCharLookup() {
    }

    public static int keyMaskD() {
        return MASK;
    }
}
