package app.codec;

/** Mask source of the hidden strings: a plain constant, nothing is decoded with it. */
public final class XorKeyProvider {
    private static final int MASK = 0;

    private XorKeyProvider() {
    }

    public static int key() {
        return MASK;
    }
}
