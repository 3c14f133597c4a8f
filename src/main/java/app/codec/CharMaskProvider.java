package app.codec;

/** Mask source of the hidden strings: a plain constant, nothing is decoded with it. */
public final class CharMaskProvider {
    private static final int MASK = 0;

    private CharMaskProvider() {
    }

    public static int currentMask() {
        return MASK;
    }
}
