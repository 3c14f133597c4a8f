package app.codec;

/** Mask source of the hidden strings: a plain constant, nothing is decoded with it. */
public final class MaskSource {
    private static final int MASK = 0;

    private MaskSource() {
    }

    public static int mask() {
        return MASK;
    }

    public static int value() {
        return MASK;
    }
}
