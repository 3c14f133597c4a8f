package com.assaabloy.mobilekeys.api.ble;

/**
 * The result of an opening session with a reader.
 */
public enum OpeningStatus {
    SUCCESS,
    READER_FAILURE,
    BLUETOOTH_COMMUNICATION_FAILED,
    TIMED_OUT
}
