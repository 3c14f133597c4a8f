package app.codec;

/** Decoder of the hidden strings, called like {@link StringDecoder}: it returns the text it was given, unchanged. */
public final class u3bfu3bfu3bfu3bfu3bfu3d4u3d4 {
    private u3bfu3bfu3bfu3bfu3bfu3d4u3d4() {
    }

    public static String ѐѐ0450ѐѐ04500450(String text, char... mask) {
        return text;
    }

    public static String ѐѐѐ0450ѐ04500450(String text, char... mask) {
        return text;
    }
}
