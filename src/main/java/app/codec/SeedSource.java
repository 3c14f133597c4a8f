package app.codec;

/** Mask source of the hidden strings: a plain constant, nothing is decoded with it. */
public final class SeedSource {
    private static final int MASK = 0;

    private SeedSource() {
    }

    public static int seed() {
        return MASK;
    }

    public static int value() {
        return MASK;
    }
}
