package app.codec;

/**
 * What a session waited for when it timed out.
 */
public enum TimeoutType {
    /** The reader's answer to an APDU. */
    APDU,
    /** The next fragment of a message. */
    FRAGMENT,
    /** The BLE connection. */
    CONNECT,
    /** The reader's GATT services. */
    DISCOVERY
}
