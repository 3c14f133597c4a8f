package app.codec;

/** Mask source of the hidden strings: a plain constant, nothing is decoded with it. */
public final class TertiaryKeySource {
    private static final int MASK = 0;

    private TertiaryKeySource() {
    }

    public static int tertiaryKey() {
        return MASK;
    }

    public static int value() {
        return MASK;
    }
}
