package app.codec;

/** Mask source of the hidden strings: a plain constant, nothing is decoded with it. */
public final class CharKeyFour {
    private static final int MASK = 0;

    private CharKeyFour() {
    }

    public static int keyMaskC() {
        return MASK;
    }

    public static int value() {
        return MASK;
    }
}
