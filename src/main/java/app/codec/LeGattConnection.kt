package app.codec

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context
import com.assaabloy.mobilekeys.api.ble.util.UuidPair

/**
 * The GATT link over Bluetooth LE: connects with [BluetoothDevice.connectGatt], asks for the largest MTU and keeps
 * the packet size that the reader grants.
 */
class LeGattConnection(
	context: Context,
	policy: ConnectionPolicy,
	serviceMap: Map<Int, UuidPair>,
	callback: GattEventSink,
	gattConfig: GattConfig,
	connectionPriority: GattConfig.ConnectionPriority
) : GattConnection(context, policy, serviceMap, callback, gattConfig, connectionPriority) {
	private companion object {
		const val ATT_HEADER_SIZE = 3
		const val DEFAULT_MTU = 23
	}

	/** The largest packet that one write can carry: the MTU less the ATT header. */
	@Volatile
	var packetSize: Int = DEFAULT_MTU - ATT_HEADER_SIZE
		private set

	override fun setConnectionPriority(gatt: BluetoothGatt, priority: Int) {
		gatt.requestConnectionPriority(priority)
	}

	override fun applyMtu(mtu: Int) {
		packetSize = mtu - ATT_HEADER_SIZE
	}

	override fun connectToDevice(device: BluetoothDevice, callback: ConnectionCallback): BluetoothGatt? =
		device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE)

	override fun requestMtu(gatt: BluetoothGatt): Boolean = gatt.requestMtu(MAX_MTU)
}
