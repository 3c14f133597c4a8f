package app.codec;

/** Decoder of the hidden strings: it decodes nothing and returns the text it was given, unchanged. */
public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(String text, char... mask) {
        return text;
    }

    public static String decodeKey(String text, char... mask) {
        return text;
    }

    public static String decodePair(String text, char... mask) {
        return text;
    }

    public static String decodeTriple(String text, char... mask) {
        return text;
    }

    public static String decodeWithTwoKeys(String text, char... mask) {
        return text;
    }

    public static String decodeWithThreeKeys(String text, char... mask) {
        return text;
    }
}
