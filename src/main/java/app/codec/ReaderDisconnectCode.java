package app.codec;

import com.assaabloy.mobilekeys.api.ble.OpeningStatus;

/**
 * The code a reader sends with its end of transmission, telling how the opening went.
 */
public enum ReaderDisconnectCode {
    SUCCESS(OpeningStatus.SUCCESS),
    FAILURE(OpeningStatus.READER_FAILURE);

    private final OpeningStatus openingStatus;

    ReaderDisconnectCode(OpeningStatus openingStatus) {
        this.openingStatus = openingStatus;
    }

    public OpeningStatus toOpeningStatus() {
        return openingStatus;
    }
}
