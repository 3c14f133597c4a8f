package app.codec;

/** Mask source of the hidden strings: a plain constant, nothing is decoded with it. */
public final class SecondaryKeySource {
    private static final int MASK = 0;

    private SecondaryKeySource() {
    }

    public static int secondaryKey() {
        return MASK;
    }

    public static int value() {
        return MASK;
    }
}
