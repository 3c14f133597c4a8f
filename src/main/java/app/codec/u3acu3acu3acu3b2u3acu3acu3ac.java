package app.codec;

/** Mask source of the hidden strings: a plain constant, nothing is decoded with it. */
public final class u3acu3acu3acu3b2u3acu3acu3ac {
    private static final int MASK = 0;

    private u3acu3acu3acu3b2u3acu3acu3ac() {
    }

    public static int ЀЀ0400Ѐ0400Ѐ0400() {
        return MASK;
    }
}
