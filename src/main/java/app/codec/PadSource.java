package app.codec;

/** Mask source of the hidden strings: a plain constant, nothing is decoded with it. */
public final class PadSource {
    private static final int MASK = 0;

    private PadSource() {
    }

    public static int value() {
        return MASK;
    }
}
