package app.codec;

import com.assaabloy.seos.access.domain.SeosTag;

/**
 * The required-environment data object of the credential: the code of the environment it belongs to, held as an
 * unsigned big-endian number.
 */
public final class SeosObjectWrapper {
    /** The tag of the data object on the credential. */
    public static final SeosTag DATA_OBJECT = new SeosTag(0xDF10);

    /** The credential holds no such data object. */
    public static final SeosObjectWrapper NONE = new SeosObjectWrapper(-1);

    private final int code;

    private SeosObjectWrapper(int code) {
        this.code = code;
    }

    public static SeosObjectWrapper fromSeosData(byte[] data) {
        if (data.length == 0 || data.length > 3) {
            throw new IllegalArgumentException("An environment code has 1 to 3 bytes, not " + data.length);
        }
        int code = 0;
        for (byte b : data) {
            code = (code << 8) | (b & 0xFF);
        }
        return new SeosObjectWrapper(code);
    }

    public int getCode() {
        return code;
    }
}
