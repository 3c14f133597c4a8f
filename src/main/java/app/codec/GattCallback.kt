package app.codec

import android.bluetooth.BluetoothGatt

/** Receives the errors that a GATT callback raises. */
interface GattCallback {
	fun onConnectionError(gatt: BluetoothGatt, exception: ConnectionException)
}
