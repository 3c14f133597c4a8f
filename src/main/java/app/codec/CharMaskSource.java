package app.codec;

/** Mask source of the hidden strings: a plain constant, nothing is decoded with it. */
public final class CharMaskSource {
    private static final int MASK = 0;

    private CharMaskSource() {
    }

    public static int currentMask() {
        return MASK;
    }
}
