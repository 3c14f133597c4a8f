/*
 * Runs one BLE GATT client link through a fixed sequence: connect, discover services, optionally
 * negotiate the MTU, subscribe to notifications on one characteristic, then exchange packets with
 * a GattSession. Platform events enter through onConnectionStateChange, onServicesDiscovered,
 * onMtuChanged, onDataReceived and onWriteCompleteAck. Each handler moves the state forward and
 * reports it to the GattEventSink through onStateChanged. Subclasses supply the platform calls for
 * connecting, MTU and connection priority. The gatt, session, deviceInfo and attempt-counter
 * fields are shared by all handlers, and closeGatt resets them together.
 */
package app.codec

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.DownloadManager
import android.app.KeyguardManager
import android.app.NotificationManager
import android.app.SearchManager
import android.app.UiModeManager
import android.app.job.JobScheduler
import android.app.usage.NetworkStatsManager
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.location.LocationManager
import android.media.AudioManager
import android.media.MediaRouter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.PowerManager
import android.os.Vibrator
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import com.assaabloy.mobilekeys.api.ble.SessionState
import com.assaabloy.mobilekeys.api.ble.util.GattErrors
import com.assaabloy.mobilekeys.api.ble.util.UuidPair
import com.assaabloy.mobilekeys.common.tools.HexUtils
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.UUID
import kotlin.reflect.KClass

/**
 * serviceMap maps a key to a service/characteristic UUID pair, and the first pair whose service
 * the device exposes is used after discovery. connectionPriority chooses when
 * gattConfig.connectionPriority is applied: ON_CONNECT applies it as soon as connectToDevice
 * returns a handle, and ON_CONNECTED applies it once the link reports connected.
 */
abstract class GattConnection(
	val context: Context,
	private val policy: ConnectionPolicy,
	private val serviceMap: Map<Int, UuidPair>,
	private val callback: GattEventSink,
	val gattConfig: GattConfig,
	private val connectionPriority: GattConfig.ConnectionPriority
)  : GattCallback {
	companion object {
		/**
		 * Descriptor UUID that enableNotifications looks up and writes ENABLE_NOTIFICATION_VALUE
		 * to. It is built once, when the companion object is initialised.
		 */
		private val CLIENT_CONFIG_UUID: UUID = UUID.fromString(
			StringDecoder.decodePair("",
				(MaskSource.value() xor 0x26bf27bb).toChar(),
				(SeedSource.value() xor 0x6e682fe4).toChar())
		)
		const val MAX_MTU = 517
		/**
		 * Total attempts, counting the first one. Trace: onConnect lowers the counter 3→2, a
		 * disconnect retries 2→1, the next one sleeps 200 ms and retries 1→0, and a disconnect at
		 * 0 throws.
		 */
		private const val MAX_CONNECT_ATTEMPTS = 3
	}
	private val logger: Logger = LoggerFactory.getLogger(GattConnection::class.java)

	private var session: GattSession? = null
	private var deviceInfo: BleDeviceInfo? = null
	private var gatt: BluetoothGatt? = null
	/**
	 * Replaced by findServiceKey after discovery. getServiceUuid and getCharacteristicUuid
	 * dereference the map lookup with !!, so they throw if this key has no entry.
	 */
	private var serviceKey: Int? = -1
	/**
	 * Set by enableNotifications and used by writeBytes, which throws while it is still null.
	 */
	private var writeCharacteristic: BluetoothGattCharacteristic? = null

	private var connectionCallback: ConnectionCallback? = null
	/**
	 * Restored to MAX_CONNECT_ATTEMPTS by closeGatt and when handleDisconnect runs out of retries.
	 */
	private var connectAttemptsLeft: Int = MAX_CONNECT_ATTEMPTS

	/**
	 * Holds the last value passed to onStateChanged. isActive and the reconnect decision in
	 * onConnectionStateChange both read it.
	 */
	private var state = SessionState.CLOSED

	abstract fun setConnectionPriority(gatt: BluetoothGatt, priority: Int)

	abstract fun applyMtu(mtu: Int)

	abstract fun connectToDevice(device: BluetoothDevice, callback: ConnectionCallback): BluetoothGatt?

	abstract fun requestMtu(gatt: BluetoothGatt): Boolean

	fun getSession(): GattSession? {
		return session
	}

	fun getDeviceInfo(): BleDeviceInfo? {
		return deviceInfo
	}

	/**
	 * Returns false once a final SessionState has been reached, and the connection-state and
	 * discovery handlers then do nothing.
	 */
	fun isActive(): Boolean {
		return !state.isFinal
	}

	private fun createCallback() : ConnectionCallback {
		return ConnectionCallbackImpl(policy, this)
	}

	/**
	 * Reports TRANSMIT before writing. A false return from writeCharacteristic means the platform
	 * did not accept the write, and the exception message then includes the bytes as hex. A null
	 * characteristic means notifications were never set up on this link.
	 */
	private fun writeBytes(gatt: BluetoothGatt, bytes: ByteArray) {
		onStateChanged(SessionState.TRANSMIT)
		val writeCharacteristic = writeCharacteristic
		if(writeCharacteristic != null) {
			writeCharacteristic.value = bytes
			if (gatt.writeCharacteristic(writeCharacteristic)) {
				HexUtils.toHex(bytes)
			} else {
				throw ConnectionException(
					StringDecoder.decodePair("",
						(MaskSource.value() xor 0x26bf2794).toChar(),
						(SeedSource.value() xor 0x6e682fe6).toChar()) + HexUtils.toHex(bytes), true
				)
			}
		} else {
			throw ConnectionException(
				StringDecoder.decodePair("",
					(MaskSource.value() xor 0x26bf277a).toChar(),
					(SaltSource.value() xor 0x4199d286).toChar()), true
			)
		}
	}

	/**
	 * Applies the configured priority here only in ON_CONNECTED mode. It notifies the sink
	 * together with the remaining attempt count and then starts service discovery.
	 */
	private fun onConnected(gatt: BluetoothGatt) {
		onStateChanged(SessionState.CONNECTED)
		if (connectionPriority == GattConfig.ConnectionPriority.ON_CONNECTED) {
			setConnectionPriority(gatt, gattConfig.connectionPriority)
		}
		callback.onConnectionSuccess(deviceInfo, connectAttemptsLeft)
		discoverServices(gatt)
	}

	/**
	 * Acts only when gatt, session and deviceInfo are all present. The old session and gatt are
	 * closed before onConnect, because onConnect obtains a new handle from connectToDevice. Once
	 * attempts are exhausted, it reports DISCONNECTED and resets the counter before throwing, so a
	 * later onConnect gets the full budget again.
	 */
	private fun handleDisconnect(status: Int) {
		val gatt = gatt
		val session = session
		if (gatt != null && session != null) {
			val deviceInfo = deviceInfo
			if (deviceInfo != null) {
				if (connectAttemptsLeft > 0) {
					GattErrors.gattConnectionStatusToMessage(status)
					session.close()
					gatt.disconnect()
					gatt.close()

					// if we only have 1 attempt left, let's wait shortly before we try to reconnect
					if(connectAttemptsLeft == 1) {
						try {
							Thread.sleep(200)
						} catch (ie: InterruptedException) {
							// ignore
						}
					}
					// Retries with the same device and session, and this lowers
					// connectAttemptsLeft once more.
					onConnect(deviceInfo, session)
				} else {
					onStateChanged(SessionState.DISCONNECTED)
					connectAttemptsLeft = MAX_CONNECT_ATTEMPTS
					throw ConnectionException(
						StringDecoder.decodePair("",
							(SaltSource.value() xor 0x4199d2c2).toChar(),
							(SeedSource.value() xor 0x6e682fe0).toChar()) +
								MAX_CONNECT_ATTEMPTS +
								StringDecoder.decodeTriple("",
									(SeedSource.value() xor 0x6e682f68).toChar(),
									(SeedSource.value() xor 0x6e682f8f).toChar(),
									(SeedSource.value() xor 0x6e682fe6).toChar()), true
					)
				}
			}
		}
	}

	/**
	 * GATT_SUCCESS counts as a clean disconnect, and any other status is reported as an error. The
	 * sink receives the state from before the drop, and closeGatt then moves the state on to
	 * CLOSED.
	 */
	private fun onDisconnected(status: Int) {
		if (status == BluetoothGatt.GATT_SUCCESS) {
			callback.onDisconnectedCleanly(deviceInfo, state)
		} else {
			callback.onDisconnectedWithError(deviceInfo, state)
		}
		onStateChanged(SessionState.DISCONNECTED)
		closeGatt()
	}

	/**
	 * DISCOVERING is reported only if the request is accepted. The results arrive later in
	 * onServicesDiscovered.
	 */
	private fun discoverServices(gatt: BluetoothGatt) {
		if (gatt.discoverServices()) {
			onStateChanged(SessionState.DISCOVERING)
		} else {
			throw ConnectionException(
				StringDecoder.decodePair("",
					(SeedSource.value() xor 0x6e682f24).toChar(),
					(MaskSource.value() xor 0x26bf2765).toChar()), true
			)
		}
	}

	/**
	 * Checks the pairs in the map's iteration order and keeps the first whose service the device
	 * offers. If none match, it throws.
	 */
	private fun findServiceKey(gatt: BluetoothGatt) {
		val serviceEntry = serviceMap.entries.find { gatt.getService(it.value.serviceUuid) != null }
		if (serviceEntry != null) {
			serviceKey = serviceEntry.key
		} else {
			throw ConnectionException(
				StringDecoder.decodePair("",
					(SaltSource.value() xor 0x4199d23a).toChar(),
					(MaskSource.value() xor 0x26bf2765).toChar())
			)
		}
	}

	/**
	 * The same characteristic is both subscribed to and used for outgoing writes, with
	 * WRITE_TYPE_NO_RESPONSE. findServiceKey has already confirmed the service exists before this
	 * runs.
	 */
	private fun enableNotifications(gatt: BluetoothGatt) {
		val characteristicUuid = getCharacteristicUuid()
		//Read characteristic
		val characteristic = gatt.getService(getServiceUuid()).getCharacteristic(characteristicUuid)
		if (characteristic != null) {
			this.writeCharacteristic = characteristic
			characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
			StringDecoder.decodeTriple("",
				(SaltSource.value() xor 0x4199d205).toChar(),
				(SaltSource.value() xor 0x4199d25e).toChar(),
				(SaltSource.value() xor 0x4199d28b).toChar()) + characteristicUuid
			gatt.setCharacteristicNotification(characteristic, true)
			val descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID)
			"${StringDecoder.decodeTriple("",
				(SeedSource.value() xor 0x6e682fb7).toChar(),
				(MaskSource.value() xor 0x26bf278b).toChar(),
				(MaskSource.value() xor 0x26bf2766).toChar())}${descriptor.characteristic.uuid}"
			descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
			// A true result only means the descriptor write was queued, so the state becomes
			// SUBSCRIBING rather than subscribed.
			val result = gatt.writeDescriptor(descriptor)
			StringDecoder.decodePair("",
				(SeedSource.value() xor 0x6e682f1f).toChar(),
				(MaskSource.value() xor 0x26bf2763).toChar()) + result
			if (result) {
				onStateChanged(SessionState.SUBSCRIBING)
			} else {
				throw ConnectionException(
					StringDecoder.decodePair("",
						(SaltSource.value() xor 0x4199d24c).toChar(),
						(MaskSource.value() xor 0x26bf276c).toChar()) + CLIENT_CONFIG_UUID.toString()
				)
			}
		} else {
			throw ConnectionException(
				StringDecoder.decodeTriple("",
					(MaskSource.value() xor 0x26bf270d).toChar(),
					(SeedSource.value() xor 0x6e682fb6).toChar(),
					(SeedSource.value() xor 0x6e682fe2).toChar()) + characteristicUuid, true
			)
		}
	}

	/**
	 * A true result from session.start() means there is a packet to send; otherwise the link waits
	 * in RECEIVE for the device. This runs after every received notification and every write
	 * acknowledgment, so each event sends at most one packet.
	 */
	private fun sendNextPacket(gatt: BluetoothGatt) {
		val session = session
		if (session != null) {
			if (session.start()) {
				writeBytes(gatt, session.next())
			} else {
				onStateChanged(SessionState.RECEIVE)
			}
		}
	}

	// Resolves the BluetoothManager system service and looks up the remote device by its address
	private fun getRemoteDevice(context: Context, address: String): BluetoothDevice {
		val appContext = context.applicationContext
		val getService: (String) -> Any? = { name -> appContext.getSystemService(name) }
		val serviceClass: KClass<*> = BluetoothManager::class
		// The service name is chosen by matching the class. serviceClass is
		// BluetoothManager::class, so that branch supplies the name, and any class without a
		// branch throws UnsupportedServiceException.
		val service = when (serviceClass) {
			PowerManager::class -> getService(StringDecoder.decodePair("",
				(PadSource.value() xor 0x13f10f8d).toChar(),
				(PadSource.value() xor 0x13f10fcc).toChar()))
			WindowManager::class -> getService(StringDecoder.decodeTriple("",
				(MaskSource.value() xor 0x26bf277c).toChar(),
				(SaltSource.value() xor 0x4199d253).toChar(),
				(MaskSource.value() xor 0x26bf2763).toChar()))
			LayoutInflater::class -> getService(StringDecoder.decodePair("",
				(SeedSource.value() xor 0x6e682fbc).toChar(),
				(MaskSource.value() xor 0x26bf2765).toChar()))
			ActivityManager::class -> getService(StringDecoder.decodeTriple("",
				(SeedSource.value() xor 0x6e682fb0).toChar(),
				(MaskSource.value() xor 0x26bf279f).toChar(),
				(SaltSource.value() xor 0x4199d288).toChar()))
			AlarmManager::class -> getService(StringDecoder.decodeTriple("",
				(SaltSource.value() xor 0x4199d289).toChar(),
				(SaltSource.value() xor 0x4199d254).toChar(),
				(PadSource.value() xor 0x13f10fca).toChar()))
			NotificationManager::class -> getService(StringDecoder.decodePair("",
				(SaltSource.value() xor 0x4199d23c).toChar(),
				(SaltSource.value() xor 0x4199d288).toChar()))
			KeyguardManager::class -> getService(StringDecoder.decodePair("",
				(SeedSource.value() xor 0x6e682f84).toChar(),
				(PadSource.value() xor 0x13f10fc8).toChar()))
			LocationManager::class -> getService(StringDecoder.decodePair("",
				(MaskSource.value() xor 0x26bf270b).toChar(),
				(PadSource.value() xor 0x13f10fc7).toChar()))
			SearchManager::class -> getService(StringDecoder.decodeTriple("",
				(MaskSource.value() xor 0x26bf27dd).toChar(),
				(PadSource.value() xor 0x13f10f53).toChar(),
				(SeedSource.value() xor 0x6e682fe6).toChar()))
			Vibrator::class -> getService(StringDecoder.decodePair("",
				(MaskSource.value() xor 0x26bf276f).toChar(),
				(MaskSource.value() xor 0x26bf2767).toChar()))
			ConnectivityManager::class -> getService(StringDecoder.decodePair("",
				(PadSource.value() xor 0x13f10f4b).toChar(),
				(MaskSource.value() xor 0x26bf2762).toChar()))
			WifiManager::class -> getService(StringDecoder.decodePair("",
				(MaskSource.value() xor 0x26bf27a6).toChar(),
				(SaltSource.value() xor 0x4199d289).toChar()))
			AudioManager::class -> getService(StringDecoder.decodePair("",
				(SaltSource.value() xor 0x4199d23e).toChar(),
				(MaskSource.value() xor 0x26bf2761).toChar()))
			MediaRouter::class -> getService(StringDecoder.decodePair("",
				(SeedSource.value() xor 0x6e682f16).toChar(),
				(SaltSource.value() xor 0x4199d288).toChar()))
			TelephonyManager::class -> getService(StringDecoder.decodeTriple("",
				(PadSource.value() xor 0x13f10f3d).toChar(),
				(MaskSource.value() xor 0x26bf27b9).toChar(),
				(MaskSource.value() xor 0x26bf2766).toChar()))
			InputMethodManager::class -> getService(StringDecoder.decodeTriple("",
				(MaskSource.value() xor 0x26bf275a).toChar(),
				(SeedSource.value() xor 0x6e682f2b).toChar(),
				(SaltSource.value() xor 0x4199d289).toChar()))
			UiModeManager::class -> getService(StringDecoder.decodePair("",
				(PadSource.value() xor 0x13f10f25).toChar(),
				(SeedSource.value() xor 0x6e682fe0).toChar()))
			DownloadManager::class -> getService(StringDecoder.decodeTriple("",
				(SaltSource.value() xor 0x4199d2cc).toChar(),
				(MaskSource.value() xor 0x26bf27e6).toChar(),
				(MaskSource.value() xor 0x26bf2766).toChar()))
			BluetoothManager::class -> getService(StringDecoder.decodePair("",
				(PadSource.value() xor 0x13f10f10).toChar(),
				(SeedSource.value() xor 0x6e682fe1).toChar()))
			BatteryManager::class -> getService(StringDecoder.decodePair("",
				(SeedSource.value() xor 0x6e682ff4).toChar(),
				(SeedSource.value() xor 0x6e682fe6).toChar()))
			JobScheduler::class -> getService(StringDecoder.decodePair("",
				(SeedSource.value() xor 0x6e682fb3).toChar(),
				(SeedSource.value() xor 0x6e682fe7).toChar()))
			SubscriptionManager::class -> getService(StringDecoder.decodePair("",
				(SaltSource.value() xor 0x4199d2dc).toChar(),
				(PadSource.value() xor 0x13f10fce).toChar()))
			NetworkStatsManager::class -> getService(StringDecoder.decodeTriple("",
				(SeedSource.value() xor 0x6e682f2e).toChar(),
				(PadSource.value() xor 0x13f10fcf).toChar(),
				(SeedSource.value() xor 0x6e682fe0).toChar()))
			else -> throw UnsupportedServiceException(BluetoothManager::class.simpleName!!)
		}
		// Looks up the device by address through the adapter of the resolved manager.
		return (service as BluetoothManager).adapter.getRemoteDevice(address)
	}

	/**
	 * Waits 100 ms, reports DISCONNECTING and asks the platform to drop the link. The final
	 * teardown happens when the disconnect event arrives in onConnectionStateChange. Runtime and
	 * interrupt exceptions are discarded, so callers never see a failure from this method.
	 */
	fun disconnect() {
		val gatt = gatt
		if (gatt != null) {
			try {
				Thread.sleep(100)
				onStateChanged(SessionState.DISCONNECTING)
				gatt.disconnect()
			} catch (e: RuntimeException) {
				// Ignore
			} catch (e: InterruptedException) {
				// Ignore
			}
		}
	}

	/**
	 * Lowers the priority to BALANCED before closing. The finally block runs whether close
	 * succeeds or throws, so every field is reset, the session is closed and CLOSED is reported in
	 * both cases. It returns true only when close completes. With no gatt it returns false and
	 * resets nothing.
	 */
	fun closeGatt(): Boolean {
		val gatt = gatt
		if (gatt != null) {
			try {
				setConnectionPriority(gatt, BluetoothGatt.CONNECTION_PRIORITY_BALANCED)
				gatt.close()
				return true
			} catch (e: RuntimeException) {
				return false
			} finally {
				this.gatt = null
				connectionCallback = null
				deviceInfo = null
				if (session != null) {
					session!!.close()
				}
				session = null
				connectAttemptsLeft = MAX_CONNECT_ATTEMPTS
				onStateChanged(SessionState.CLOSED)
			}
		} else {
			return false
		}
	}

	/**
	 * Compares by address, and returns false while deviceInfo is null.
	 */
	private fun isSameDevice(gatt: BluetoothGatt): Boolean {
		return gatt.device.address == deviceInfo?.address()
	}

	/**
	 * Ignores events for other devices and events that arrive after a final state. The order of
	 * the branches matters: a successful connect is handled first, then a disconnect in a state
	 * that allows reconnecting goes to the retry path, and any other disconnect tears the link
	 * down. A connected event with a failure status falls through to the last branch.
	 */
	fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
		if (isSameDevice(gatt)) {
			if (!isActive()) {
				return
			}
			state.toString()
			GattErrors.connectionStateToString(newState)
			when {
				newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS -> {
					onConnected(gatt)
				}
				newState == BluetoothProfile.STATE_DISCONNECTED && state.canReconnect() -> {
					handleDisconnect(status)
				}
				newState == BluetoothProfile.STATE_DISCONNECTED -> {
					onDisconnected(status)
				}
				else -> {
					StringDecoder.decodeTriple("",
						(SeedSource.value() xor 0x6e682f6b).toChar(),
						(SaltSource.value() xor 0x4199d271).toChar(),
						(SaltSource.value() xor 0x4199d289).toChar()) + newState
				}
			}
		}
	}

	/**
	 * Matches the current handle by reference. deviceInfo is read before disconnect runs, and the
	 * reported state is normally DISCONNECTING, which disconnect sets.
	 */
	override fun onConnectionError(gatt: BluetoothGatt, exception: ConnectionException) {
		if(gatt == this.gatt) {
			val deviceInfo = this.deviceInfo
			disconnect()
			callback.onDisconnectedWithError(deviceInfo, state)
		}
	}

	/**
	 * The status is not consulted, and the reported MTU is passed straight to applyMtu. When
	 * requestMtu returned true in onServicesDiscovered, the subscription waits for this event.
	 */
	fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
		applyMtu(mtu)
		onStateChanged(SessionState.MTU_UPDATED)
		enableNotifications(gatt)
	}

	/**
	 * Reports DISCOVERED after picking the service key. If no MTU request was started, it
	 * subscribes right away; otherwise onMtuChanged does it.
	 */
	fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
		if (isActive()) {
			GattErrors.gattStatusToMessage(status)
			findServiceKey(gatt)
			onStateChanged(SessionState.DISCOVERED)
			//Subscribe to notifications for characteristics
			if(!requestMtu(gatt)) {
				enableNotifications(gatt)
			}
		}
	}

	/**
	 * Pauses the session, hands it the bytes, then tries to send the next packet. Data from
	 * another device is only formatted and does not reach the session.
	 */
	fun onDataReceived(
		gatt: BluetoothGatt,
		value: ByteArray
	) {
		if (isSameDevice(gatt)) {
			if (session != null) {
				session!!.pause()
				HexUtils.toHex(value)
				session!!.receive(value)
				sendNextPacket(gatt)
			}
		} else {
			StringDecoder.decodePair("",
				(SaltSource.value() xor 0x4199d219).toChar(),
				(MaskSource.value() xor 0x26bf2761).toChar()) +
					HexUtils.toHex(value) +
					StringDecoder.decodePair("",
						(PadSource.value() xor 0x13f10f15).toChar(),
						(MaskSource.value() xor 0x26bf2765).toChar())
		}
	}

	fun onWriteCompleteAck(gatt: BluetoothGatt) {
		sendNextPacket(gatt)
	}

	/**
	 * Public entry point that every transition passes through, so the sink sees each state in
	 * order.
	 */
	fun onStateChanged(state: SessionState) {
		this.state = state
		callback.onStateChanged(state)
	}

	/**
	 * The session is stored even when the device is not connectable, and in that case the method
	 * returns false. The counter is lowered before connectToDevice, so an attempt counts even if
	 * it yields no handle. gatt and deviceInfo are stored only when a handle is returned.
	 */
	fun onConnect(deviceInfo: BleDeviceInfo, session: GattSession): Boolean {
		deviceInfo.address()
		this.session = session
		if (session.isConnectable(deviceInfo)) {
			onStateChanged(SessionState.CONNECTING)
			val device = getRemoteDevice(context, deviceInfo.address())
			val connectionCallback = createCallback()
			this.connectionCallback = connectionCallback
			connectAttemptsLeft--
			val gatt = connectToDevice(device, connectionCallback)
			if (gatt != null) {
				this.gatt = gatt
				this.deviceInfo = deviceInfo
				if (connectionPriority == GattConfig.ConnectionPriority.ON_CONNECT) {
					setConnectionPriority(gatt, gattConfig.connectionPriority)
				}
				return true
			}
		}
		return false
	}

	/**
	 * Valid only after findServiceKey has stored a key that exists in serviceMap; otherwise the !!
	 * throws.
	 */
	private fun getServiceUuid() = serviceMap[serviceKey!!]!!.serviceUuid

	private fun getCharacteristicUuid() = serviceMap[serviceKey!!]!!.characteristicUuid
}
