package app.codec;

/** Decoder of the hidden strings: it decodes nothing and returns the text it was given, unchanged. */
public final class StringCipher {
    private StringCipher() {
    }

    public static String decrypt(String text, char... mask) {
        return text;
    }
}
