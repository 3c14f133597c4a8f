package app.codec;

/** Mask source of the hidden strings: a plain constant, nothing is decoded with it. */
public final class CharKeySource {
    private static final int MASK = 0;

    private CharKeySource() {
    }

    public static int key() {
        return MASK;
    }
}
