package com.assaabloy.mobilekeys.api.ble;

/**
 * The ways a reader can be opened.
 */
public enum OpeningType {
    /** The phone is held close to the reader. */
    PROXIMITY
}
