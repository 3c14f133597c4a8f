package app.codec;

/** Mask source of the hidden strings: a plain constant, nothing is decoded with it. */
public final class XorKeys {
    private static final int MASK = 0;

    private XorKeys() {
    }

    public static int xorKey() {
        return MASK;
    }
}
