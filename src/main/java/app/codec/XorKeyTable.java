package app.codec;

/** Mask source of the hidden strings: a plain constant, nothing is decoded with it. */
public final class XorKeyTable {
    private static final int MASK = 0;

    private XorKeyTable() {
    }

    public static int key() {
        return MASK;
    }
}
