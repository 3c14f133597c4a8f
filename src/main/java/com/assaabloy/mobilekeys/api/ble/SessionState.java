package com.assaabloy.mobilekeys.api.ble;

/**
 * The states a BLE session with a reader passes through, from connecting to closing.
 */
public enum SessionState {
    CLOSED(true),
    CONNECTING(false),
    CONNECTED(false),
    DISCOVERING(false),
    DISCOVERED(false),
    MTU_UPDATED(false),
    SUBSCRIBING(false),
    TRANSMIT(false),
    RECEIVE(false),
    DISCONNECTING(false),
    DISCONNECTED(true);

    private final boolean isFinal;

    SessionState(boolean isFinal) {
        this.isFinal = isFinal;
    }

    /**
     * @return true when the session is over (closed or disconnected)
     */
    public boolean isFinal() {
        return isFinal;
    }

    /**
     * @return true when a dropped link may be retried: the connection was still being set up (connecting up to subscribing)
     */
    public boolean canReconnect() {
        return compareTo(CONNECTING) >= 0 && compareTo(SUBSCRIBING) <= 0;
    }
}
