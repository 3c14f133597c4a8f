/*
 * Turns the status and state codes from Android's GATT callbacks into short texts for logs. Each
 * method is a switch that returns a fixed phrase for the codes it knows. Any other code falls
 * through to a text that keeps the raw number, so nothing is lost from a log line.
 */
package com.assaabloy.mobilekeys.api.ble.util;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

/**
 * Texts for logs of the codes that Android's GATT callbacks give.
 */
public final class GattErrors {
    /**
     * Plain int constants are used because switch case labels must be compile-time constants. In
     * one switch, two cases may not share a value, so a new constant equal to a listed
     * BluetoothGatt code would not compile.
     */
    private static final int GATT_CONN_TIMEOUT = 0x08;
    private static final int GATT_CONN_TERMINATE_PEER_USER = 0x13;
    private static final int GATT_CONN_TERMINATE_LOCAL_HOST = 0x16;
    private static final int GATT_CONN_FAIL_ESTABLISH = 0x3E;
    private static final int GATT_ERROR = 0x85;

    private GattErrors() {
    }

    /**
     * @return the meaning of the status of a connection state change
     */
    public static String gattConnectionStatusToMessage(int status) {
        // For example, 0x13 gives "connection ended by the reader", while a status that matches no
        // case, say 7, gives "connection status 7".
        switch (status) {
            case BluetoothGatt.GATT_SUCCESS:
                return "success";
            case GATT_CONN_TIMEOUT:
                return "connection timed out";
            case GATT_CONN_TERMINATE_PEER_USER:
                return "connection ended by the reader";
            case GATT_CONN_TERMINATE_LOCAL_HOST:
                return "connection ended by this device";
            case GATT_CONN_FAIL_ESTABLISH:
                return "connection could not be established";
            case GATT_ERROR:
                return "GATT error";
            default:
                return "connection status " + status;
        }
    }

    /**
     * @return the name of a BluetoothProfile connection state
     */
    public static String connectionStateToString(int state) {
        // The cases cover the four BluetoothProfile connection states. Any other value comes back
        // as "state " followed by the number.
        switch (state) {
            case BluetoothProfile.STATE_DISCONNECTED:
                return "disconnected";
            case BluetoothProfile.STATE_CONNECTING:
                return "connecting";
            case BluetoothProfile.STATE_CONNECTED:
                return "connected";
            case BluetoothProfile.STATE_DISCONNECTING:
                return "disconnecting";
            default:
                return "state " + state;
        }
    }

    /**
     * @return the meaning of the status of a GATT operation
     */
    public static String gattStatusToMessage(int status) {
        // GATT_ERROR is listed both here and in the connection-status switch, so that code reads
        // "GATT error" whichever callback reports it. Unlisted codes come back as "GATT status "
        // followed by the number.
        switch (status) {
            case BluetoothGatt.GATT_SUCCESS:
                return "success";
            case BluetoothGatt.GATT_READ_NOT_PERMITTED:
                return "read not permitted";
            case BluetoothGatt.GATT_WRITE_NOT_PERMITTED:
                return "write not permitted";
            case BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION:
                return "insufficient authentication";
            case BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED:
                return "request not supported";
            case BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH:
                return "invalid attribute length";
            case BluetoothGatt.GATT_FAILURE:
                return "failure";
            case GATT_ERROR:
                return "GATT error";
            default:
                return "GATT status " + status;
        }
    }
}
