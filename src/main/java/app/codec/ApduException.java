package app.codec;

/** A card-side failure with a reason code; reason 3 means that no such algorithm exists. */
public class ApduException extends RuntimeException {

    private final short reason;

    public ApduException(short reason) {
        this.reason = reason;
    }

    public short getReason() {
        return reason;
    }

    /** Always throws an ApduException with the reason. */
    public static void throwReason(short reason) {
        throw new ApduException(reason);
    }
}
