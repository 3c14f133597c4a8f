package app.codec;

/** Mask source of the hidden strings: a plain constant, nothing is decoded with it. */
public final class CharKeyThree {
    private static final int MASK = 0;

    private CharKeyThree() {
    }

    public static int keyMaskD() {
        return MASK;
    }

    public static int value() {
        return MASK;
    }
}
