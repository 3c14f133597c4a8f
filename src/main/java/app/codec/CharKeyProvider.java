package app.codec;

/** Mask source of the hidden strings: a plain constant, nothing is decoded with it. */
public final class CharKeyProvider {
    private static final int MASK = 0;

    private CharKeyProvider() {
    }

    public static int keyMaskE() {
        return MASK;
    }
}
