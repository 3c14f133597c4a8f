package com.assaabloy.mobilekeys.api

import android.app.Notification
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.hce.NfcParameters
import com.assaabloy.mobilekeys.api.network.NetworkParameters

/**
 * The app's handle on reader connections: scanning, HCE, network openings and the readers seen.
 */
interface ReaderConnectionController {
    val scanConfiguration: ScanConfiguration
    val nfcParameters: NfcParameters

    /** Start scanning in the background; the app must be in the foreground. */
    fun startScanning()

    /** Start scanning in a foreground service that shows the notification. */
    fun startForegroundScanning(notification: Notification?)

    fun stopScanning()

    fun enableHce()

    fun disableHce()

    fun enableNetworkOpeningsViaNfc()

    fun disableNetworkOpeningsViaNfc()

    fun getNetworkParameters(): NetworkParameters

    fun isScanning(): Boolean

    fun countReaders(): Int

    fun listReaders(): MutableList<Reader>

    fun openReader(reader: Reader, openingType: OpeningType)

    /** Open the network reader that the contents of a QR code name. */
    fun openNetworkReader(qrContents: String)
}
