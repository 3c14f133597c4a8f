package app.codec;

/** Mask source of the hidden strings: a plain constant, nothing is decoded with it. */
public final class XorKeyHolder {
    private static final int MASK = 0;

    private XorKeyHolder() {
    }

    public static int key() {
        return MASK;
    }
}
