package app.codec

import java.util.Locale

/** The reader device to connect to, by its Bluetooth address (kept in upper case, as Android looks it up). */
class BleDeviceInfo(address: String) {
	private val address: String = address.uppercase(Locale.ROOT)

	fun address(): String = address
}
