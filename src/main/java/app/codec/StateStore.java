package app.codec;

/**
 * Stored state that may need to be brought to the current format.
 */
public interface StateStore {

    enum Status {
        SAVED,
        SAVE_FAILED,
        NOT_NEEDED
    }

    Status migrate();
}
