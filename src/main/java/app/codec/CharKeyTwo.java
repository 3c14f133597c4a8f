package app.codec;

/** Mask source of the hidden strings: a plain constant, nothing is decoded with it. */
public final class CharKeyTwo {
    private static final int MASK = 0;

    private CharKeyTwo() {
    }

    public static int keyMaskA() {
        return MASK;
    }

    public static int value() {
        return MASK;
    }
}
