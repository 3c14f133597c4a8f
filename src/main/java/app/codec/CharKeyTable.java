package app.codec;

/** Mask source of the hidden strings: a plain constant, nothing is decoded with it. */
public final class CharKeyTable {
    private static final int MASK = 0;

    private CharKeyTable() {
    }

    public static int key() {
        return MASK;
    }
}
