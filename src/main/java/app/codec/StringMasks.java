package app.codec;

/** Mask source of the hidden strings: a plain constant, nothing is decoded with it. */
public final class StringMasks {
    private static final int MASK = 0;

    private StringMasks() {
    }

    public static int mask() {
        return MASK;
    }
}
