package app.codec

/** GATT link settings: the connection priority (a BluetoothGatt.CONNECTION_PRIORITY_ value) and when to ask for it. */
class GattConfig(val connectionPriority: Int) {
	enum class ConnectionPriority {
		NEVER,
		ON_CONNECT,
		ON_CONNECTED
	}
}
