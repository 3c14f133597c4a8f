package app.codec

/** A GATT link failure, raised in a callback and turned into [GattCallback.onConnectionError]. */
class ConnectionException @JvmOverloads constructor(
	message: String,
	val critical: Boolean = false
) : RuntimeException(message)
