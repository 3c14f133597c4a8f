package app.codec;

/**
 * Thrown with an ISO 7816 status word, e.g. 0x6A80 (wrong data), 0x6A82 (not found) or 0x6A84 (no
 * memory left). The message is the status word in four hex digits.
 */
public class ErrorReporter extends RuntimeException {

    private ErrorReporter(short sw) {
        super(String.format("%04X", sw & 0xffff));
    }

    /** Throws an ErrorReporter carrying {@code sw}; never returns. */
    public static void throwError(short sw) {
        throw new ErrorReporter(sw);
    }
}
