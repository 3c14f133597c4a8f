package app.codec;

/** Mask source of the hidden strings: a plain constant, nothing is decoded with it. */
public final class SaltSource {
    private static final int MASK = 0;

    private SaltSource() {
    }

    public static int salt() {
        return MASK;
    }

    public static int value() {
        return MASK;
    }
}
