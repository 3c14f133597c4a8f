/*
 * Holds one opening trigger's answer for a reader just seen. The scanner asks isOpening, and only
 * when that is true does it read getOpeningType.
 */
package com.assaabloy.mobilekeys.api.ble;

/**
 * What an opening trigger decided for a reader: open it with an opening type, or not.
 */
public final class OpeningTriggerAction {
    /**
     * One shared instance with both fields null serves every no-opening answer, so noOpening
     * allocates nothing.
     */
    private static final OpeningTriggerAction NO_OPENING = new OpeningTriggerAction(null, null);

    private final Reader reader;
    private final OpeningType openingType;

    private OpeningTriggerAction(Reader reader, OpeningType openingType) {
        this.reader = reader;
        this.openingType = openingType;
    }

    public static OpeningTriggerAction noOpening() {
        return NO_OPENING;
    }

    public static OpeningTriggerAction open(Reader reader, OpeningType openingType) {
        return new OpeningTriggerAction(reader, openingType);
    }

    /**
     * Only the reader field decides this, not the opening type.
     */
    public boolean isOpening() {
        return reader != null;
    }

    public OpeningType getOpeningType() {
        return openingType;
    }

    public String getReaderAddress() {
        return reader != null ? reader.getAddress() : null;
    }

    @Override
    public String toString() {
        return isOpening() ? "Open " + reader.getAddress() + " by " + openingType : "No opening";
    }
}
