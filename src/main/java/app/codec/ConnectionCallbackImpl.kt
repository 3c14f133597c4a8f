/*
 * Each Android GATT callback runs through forward, which calls the matching GattConnection method
 * inside a try, so a ConnectionException thrown there reaches onConnectionError with the same
 * gatt. Descriptor and characteristic writes both become onWriteCompleteAck, with neither the
 * attribute nor the status passed on. Both onCharacteristicChanged forms feed onDataReceived.
 */
package app.codec

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor

/**
 * Hands Android's GATT events on to the [GattConnection]; a [ConnectionException] they raise goes to
 * [GattConnection.onConnectionError].
 */
class ConnectionCallbackImpl(
	private val policy: ConnectionPolicy,
	private val connection: GattConnection
) : ConnectionCallback() {

	override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
		forward(gatt) { connection.onConnectionStateChange(gatt, status, newState) }
	}

	override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
		forward(gatt) { connection.onServicesDiscovered(gatt, status) }
	}

	override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
		forward(gatt) { connection.onMtuChanged(gatt, mtu, status) }
	}

	override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
		forward(gatt) { connection.onWriteCompleteAck(gatt) }
	}

	override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
		forward(gatt) { connection.onWriteCompleteAck(gatt) }
	}

	override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
		forward(gatt) { connection.onDataReceived(gatt, value) }
	}

	@Deprecated("Android before 13 calls this form")
	@Suppress("DEPRECATION")
	override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
		// Before Android 13 the changed bytes are read from the characteristic's value; the newer
		// overload receives them as a parameter instead.
		forward(gatt) { connection.onDataReceived(gatt, characteristic.value) }
	}

	/**
	 * Only ConnectionException is caught; any other exception from the event propagates to the
	 * caller of the callback.
	 */
	private fun forward(gatt: BluetoothGatt, event: () -> Unit) {
		try {
			event()
		} catch (e: ConnectionException) {
			connection.onConnectionError(gatt, e)
		}
	}
}
