package app.codec;

/** Mask source of the hidden strings: a plain constant, nothing is decoded with it. */
public final class CharKeyOne {
    private static final int MASK = 0;

    private CharKeyOne() {
    }

    public static int keyMaskE() {
        return MASK;
    }

    public static int value() {
        return MASK;
    }
}
