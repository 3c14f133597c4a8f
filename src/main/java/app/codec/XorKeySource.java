package app.codec;

/** Mask source of the hidden strings: a plain constant, nothing is decoded with it. */
public final class XorKeySource {
    private static final int MASK = 0;

    private XorKeySource() {
    }

    public static int key() {
        return MASK;
    }
}
