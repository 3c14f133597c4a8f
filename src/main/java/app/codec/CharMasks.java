package app.codec;

/** Mask source of the hidden strings: a plain constant, nothing is decoded with it. */
public final class CharMasks {
    private static final int MASK = 0;

    private CharMasks() {
    }

    public static int charMask() {
        return MASK;
    }
}
