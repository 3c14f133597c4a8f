/*
 * State changes arrive apart from outcomes; outcome callbacks carry device info that may be null,
 * and disconnects also carry the session state.
 */
package app.codec

import com.assaabloy.mobilekeys.api.ble.SessionState

/** What a [GattConnection] reports of its link. */
interface GattEventSink {
	fun onStateChanged(state: SessionState)

	fun onConnectionSuccess(deviceInfo: BleDeviceInfo?, attemptsLeft: Int)

	fun onDisconnectedCleanly(deviceInfo: BleDeviceInfo?, state: SessionState)

	fun onDisconnectedWithError(deviceInfo: BleDeviceInfo?, state: SessionState)
}
