package app.codec;

/** Key source of the hidden strings: a plain constant, nothing is decoded with it. */
public final class StringKeys {
    private static final int MASK = 0;

    private StringKeys() {
    }

    public static int baseKey() {
        return MASK;
    }
}
