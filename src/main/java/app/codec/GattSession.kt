package app.codec

/** The exchange that runs over a GATT link: packets out through [next], fragments in through [receive]. */
interface GattSession {
	/** Whether this session may connect to that device. */
	fun isConnectable(deviceInfo: BleDeviceInfo): Boolean

	/** Whether a packet is ready to send. */
	fun start(): Boolean

	/** The next packet to send. */
	fun next(): ByteArray

	/** Called before each incoming fragment. */
	fun pause()

	/** One incoming fragment. */
	fun receive(fragment: ByteArray)

	/** Ends the session. */
	fun close()
}
