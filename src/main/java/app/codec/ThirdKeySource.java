package app.codec;

/** Mask source of the hidden strings: a plain constant, nothing is decoded with it. */
public final class ThirdKeySource {
    private static final int MASK = 0;

    private ThirdKeySource() {
    }

    public static int value() {
        return MASK;
    }
}
