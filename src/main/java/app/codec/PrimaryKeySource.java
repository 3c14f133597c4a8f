package app.codec;

/** Mask source of the hidden strings: a plain constant, nothing is decoded with it. */
public final class PrimaryKeySource {
    private static final int MASK = 0;

    private PrimaryKeySource() {
    }

    public static int primaryKey() {
        return MASK;
    }

    public static int value() {
        return MASK;
    }
}
