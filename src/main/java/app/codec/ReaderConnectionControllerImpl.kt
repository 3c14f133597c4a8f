/*
 * Implements ReaderConnectionController on top of the BLE scan service, the HCE service component,
 * the NFC network-reader activity and a NetworkReaderController, so each public call forwards to
 * one of these. Starting a scan first checks that this process is in the foreground, and if it is
 * not, it retries on a Handler a limited number of times. The Handler is shared by the retry chain
 * and by the start and stop calls, which clear its pending callbacks before they act. Reader
 * listing and opening go through the scan configuration's root opening trigger.
 */
package app.codec

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.DownloadManager
import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationManager
import android.app.SearchManager
import android.app.UiModeManager
import android.app.job.JobScheduler
import android.app.usage.NetworkStatsManager
import android.bluetooth.BluetoothManager
import android.content.Context
import android.location.LocationManager
import android.media.AudioManager
import android.media.MediaRouter
import android.net.ConnectivityManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Handler
import android.os.PowerManager
import android.os.Vibrator
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import com.assaabloy.mobilekeys.api.ReaderConnectionController
import com.assaabloy.mobilekeys.api.ble.BleScanService
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.ServiceNotInForegroundException
import com.assaabloy.mobilekeys.api.hce.HceService
import com.assaabloy.mobilekeys.api.hce.NfcParameters
import com.assaabloy.mobilekeys.api.network.NetworkParameters
import com.assaabloy.mobilekeys.api.network.NetworkReaderController
import com.assaabloy.mobilekeys.api.network.NfcTagNetworkReaderActivity
import com.assaabloy.mobilekeys.api.util.AndroidComponentUtil

import kotlin.reflect.KClass

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * All state here is the constructor arguments, the application context and one lazily built
 * Handler.
 */
internal class ReaderConnectionControllerImpl(
  context: Context,
  override val scanConfiguration: ScanConfiguration,
  override val nfcParameters: NfcParameters,
  val networkReaderController: NetworkReaderController
) : ReaderConnectionController {

  /**
   * Every call below uses this application context, not the context the caller passed in.
   */
  private val appContext: Context = context.applicationContext
  /**
   * The no-argument Handler binds to the Looper of the thread that first touches it, and throws if
   * that thread has none. The first call to startScanning or stopScanning therefore fixes the
   * thread where retries run.
   */
  private val handler: Handler by lazy { Handler() }

  private val logger: Logger = LoggerFactory.getLogger(ReaderConnectionControllerImpl::class.java)

  /**
   * Starts scanning when the app is in the foreground. Otherwise it reposts itself after 200 ms
   * with one attempt fewer, and once attemptsLeft reaches zero it stops without an error. For
   * example, scheduleScan(3) checks at about 0, 200, 400 and 600 ms, which is four checks, and
   * then gives up.
   */
  private fun scheduleScan(attemptsLeft: Int) {
    if (isAppForeground()) {
      BleScanService.startScanning(appContext)
    } else if (attemptsLeft > 0) {
      handler.postDelayed({ scheduleScan(attemptsLeft - 1) }, 200)
    }
  }

  /**
   * Returns false when runningAppProcesses is null or holds no entry for this pid. Otherwise it
   * returns true only for importance values at or below IMPORTANCE_FOREGROUND, because a lower
   * importance number means a more important process.
   */
  private fun isAppForeground(): Boolean {
    // A bound reference to getSystemService, so each branch below only has to supply the name
    // argument.
    val getService: (String) -> Any? = appContext.applicationContext::getSystemService

    // Looks up the system service name matching the requested manager class
    val serviceClass: KClass<*> = ActivityManager::class
    // The branch taken is the one for the class in serviceClass, and its service name is built at
    // runtime by StringDecoder from the computed characters.
    val service = when (serviceClass) {
      PowerManager::class -> getService(StringDecoder.decodePair("",
        (PrimaryKeySource.value() xor 0x4199d2c6).toChar(),
        (SecondaryKeySource.value() xor 0x26bf2763).toChar()))
      WindowManager::class -> getService(StringDecoder.decodePair("",
        (SecondaryKeySource.value() xor 0x26bf27e5).toChar(),
        (TertiaryKeySource.value() xor 0x6e682fef).toChar()))
      LayoutInflater::class -> getService(StringDecoder.decodePair("",
        (QuaternaryKeySource.value() xor 0x13f10f7d).toChar(),
        (QuaternaryKeySource.value() xor 0x13f10fcd).toChar()))
      ActivityManager::class -> getService(StringDecoder.decodeTriple("",
        (TertiaryKeySource.value() xor 0x6e682fa8).toChar(),
        (QuaternaryKeySource.value() xor 0x13f10f83).toChar(),
        (QuaternaryKeySource.value() xor 0x13f10fca).toChar()))
      AlarmManager::class -> getService(StringDecoder.decodeTriple("",
        (TertiaryKeySource.value() xor 0x6e682f65).toChar(),
        (SecondaryKeySource.value() xor 0x26bf275f).toChar(),
        (PrimaryKeySource.value() xor 0x4199d28c).toChar()))
      NotificationManager::class -> getService(StringDecoder.decodeTriple("",
        (SecondaryKeySource.value() xor 0x26bf2784).toChar(),
        (QuaternaryKeySource.value() xor 0x13f10f86).toChar(),
        (QuaternaryKeySource.value() xor 0x13f10fc8).toChar()))
      KeyguardManager::class -> getService(StringDecoder.decodeTriple("",
        (TertiaryKeySource.value() xor 0x6e682f9a).toChar(),
        (TertiaryKeySource.value() xor 0x6e682f92).toChar(),
        (SecondaryKeySource.value() xor 0x26bf2766).toChar()))
      LocationManager::class -> getService(StringDecoder.decodePair("",
        (PrimaryKeySource.value() xor 0x4199d25d).toChar(),
        (TertiaryKeySource.value() xor 0x6e682fe4).toChar()))
      SearchManager::class -> getService(StringDecoder.decodePair("",
        (PrimaryKeySource.value() xor 0x4199d2bf).toChar(),
        (PrimaryKeySource.value() xor 0x4199d28f).toChar()))
      Vibrator::class -> getService(StringDecoder.decodeTriple("",
        (SecondaryKeySource.value() xor 0x26bf27e0).toChar(),
        (SecondaryKeySource.value() xor 0x26bf2742).toChar(),
        (PrimaryKeySource.value() xor 0x4199d28c).toChar()))
      ConnectivityManager::class -> getService(StringDecoder.decodePair("",
        (QuaternaryKeySource.value() xor 0x13f10f77).toChar(),
        (TertiaryKeySource.value() xor 0x6e682fe6).toChar()))
      WifiManager::class -> getService(StringDecoder.decodePair("",
        (SecondaryKeySource.value() xor 0x26bf27af).toChar(),
        (TertiaryKeySource.value() xor 0x6e682fee).toChar()))
      AudioManager::class -> getService(StringDecoder.decodeTriple("",
        (SecondaryKeySource.value() xor 0x26bf27bb).toChar(),
        (QuaternaryKeySource.value() xor 0x13f10fc9).toChar(),
        (SecondaryKeySource.value() xor 0x26bf2765).toChar()))
      MediaRouter::class -> getService(StringDecoder.decodeTriple("",
        (SecondaryKeySource.value() xor 0x26bf2721).toChar(),
        (PrimaryKeySource.value() xor 0x4199d206).toChar(),
        (QuaternaryKeySource.value() xor 0x13f10fce).toChar()))
      TelephonyManager::class -> getService(StringDecoder.decodeTriple("",
        (SecondaryKeySource.value() xor 0x26bf27ae).toChar(),
        (TertiaryKeySource.value() xor 0x6e682f7e).toChar(),
        (TertiaryKeySource.value() xor 0x6e682fe2).toChar()))
      InputMethodManager::class -> getService(StringDecoder.decodePair("",
        (PrimaryKeySource.value() xor 0x4199d2c8).toChar(),
        (SecondaryKeySource.value() xor 0x26bf2764).toChar()))
      UiModeManager::class -> getService(StringDecoder.decodeTriple("",
        (SecondaryKeySource.value() xor 0x26bf27ce).toChar(),
        (PrimaryKeySource.value() xor 0x4199d2cf).toChar(),
        (PrimaryKeySource.value() xor 0x4199d28c).toChar()))
      DownloadManager::class -> getService(StringDecoder.decodePair("",
        (SecondaryKeySource.value() xor 0x26bf2757).toChar(),
        (SecondaryKeySource.value() xor 0x26bf2761).toChar()))
      BluetoothManager::class -> getService(StringDecoder.decodePair("",
        (PrimaryKeySource.value() xor 0x4199d272).toChar(),
        (QuaternaryKeySource.value() xor 0x13f10fc7).toChar()))
      BatteryManager::class -> getService(StringDecoder.decodeTriple("",
        (TertiaryKeySource.value() xor 0x6e682fec).toChar(),
        (TertiaryKeySource.value() xor 0x6e682f25).toChar(),
        (QuaternaryKeySource.value() xor 0x13f10fc9).toChar()))
      JobScheduler::class -> getService(StringDecoder.decodeTriple("",
        (SecondaryKeySource.value() xor 0x26bf2717).toChar(),
        (PrimaryKeySource.value() xor 0x4199d20b).toChar(),
        (SecondaryKeySource.value() xor 0x26bf2761).toChar()))
      SubscriptionManager::class -> getService(StringDecoder.decodeTriple("",
        (TertiaryKeySource.value() xor 0x6e682fda).toChar(),
        (SecondaryKeySource.value() xor 0x26bf274c).toChar(),
        (TertiaryKeySource.value() xor 0x6e682fe0).toChar()))
      NetworkStatsManager::class -> getService(StringDecoder.decodePair("",
        (QuaternaryKeySource.value() xor 0x13f10fca).toChar(),
        (TertiaryKeySource.value() xor 0x6e682fe7).toChar()))
      else -> throw UnsupportedServiceException(ActivityManager::class.simpleName!!)
    }

    // The cast throws if getSystemService returned null or an object of another type.
    val activityManager = service as ActivityManager
    // Matching on myPid picks this process's own entry out of the list of running app processes.
    val processInfo = activityManager.runningAppProcesses
      ?.firstOrNull { it.pid == android.os.Process.myPid() }
      ?: return false
    return processInfo.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
  }

  /**
   * This check passes when background scanning is allowed, but scheduleScan still runs its own
   * foreground check. With background scanning allowed and the app in the background, no exception
   * is thrown, yet the scan only starts if the app reaches the foreground within the retries.
   */
  override fun startScanning() {
    if (scanConfiguration.allowBackgroundScanning() || isAppForeground()) {
      // Clearing every pending callback first means repeated calls restart a single retry chain
      // instead of running several chains in parallel.
      handler.removeCallbacksAndMessages(null)
      // Three remaining attempts give four foreground checks in total, as traced in scheduleScan.
      scheduleScan(3)
    } else {
      throw ServiceNotInForegroundException(StringDecoder.decodeTriple("",
        (QuaternaryKeySource.value() xor 0x13f10ff6).toChar(),
        (QuaternaryKeySource.value() xor 0x13f10fa3).toChar(),
        (SecondaryKeySource.value() xor 0x26bf2760).toChar()))
    }
  }

  /**
   * Foreground scanning skips both the foreground check and the retry chain, and hands the
   * notification straight to BleScanService.
   */
  override fun startForegroundScanning(notification: Notification?) {
    if (notification != null) {
      BleScanService.startForegroundScanning(appContext, notification)
    } else {
      // A null notification is rejected here before the service is ever called.
      throw IllegalArgumentException(StringDecoder.decodeTriple("",
        (TertiaryKeySource.value() xor 0x6e682f87).toChar(),
        (SecondaryKeySource.value() xor 0x26bf27be).toChar(),
        (QuaternaryKeySource.value() xor 0x13f10fcc).toChar()))
    }
  }

  /**
   * Pending retries are removed before the service stops, so a queued scheduleScan cannot start
   * scanning again after this call.
   */
  override fun stopScanning() {
    handler.removeCallbacksAndMessages(null)
    BleScanService.stopScanning(appContext)
  }

  /**
   * Enables the HceService component through AndroidComponentUtil.
   */
  override fun enableHce() {
    AndroidComponentUtil.toggleComponent(appContext, HceService::class.java, true)
  }

  /**
   * Disables the HceService component through AndroidComponentUtil.
   */
  override fun disableHce() {
    AndroidComponentUtil.toggleComponent(appContext, HceService::class.java, false)
  }

  /**
   * The switch is set on NfcTagNetworkReaderActivity through its class, not on this controller
   * instance.
   */
  override fun enableNetworkOpeningsViaNfc() {
    NfcTagNetworkReaderActivity.setEnabled(true)
  }

  override fun disableNetworkOpeningsViaNfc() {
    NfcTagNetworkReaderActivity.setEnabled(false)
  }

  /**
   * Returns whatever the injected network reader controller currently reports as its network
   * configuration.
   */
  override fun getNetworkParameters(): NetworkParameters {
    return networkReaderController.networkConfiguration()
  }

  /**
   * Reports whether BleScanService is running, so a scan that is still waiting in the retry chain
   * has not called startScanning yet.
   */
  override fun isScanning(): Boolean {
    return AndroidComponentUtil.isServiceRunning(appContext, BleScanService::class.java)
  }

  /**
   * This fetches a new reader list on each call, so the count and a later listReaders result can
   * differ.
   */
  override fun countReaders(): Int {
    return scanConfiguration.rootOpeningTrigger.listReaders().size
  }

  /**
   * The list comes straight from the root opening trigger of the scan configuration.
   */
  override fun listReaders(): MutableList<Reader> {
    return scanConfiguration.rootOpeningTrigger.listReaders()
  }

  /**
   * Opening is delegated to the same trigger that supplies listReaders.
   */
  override fun openReader(reader: Reader, openingType: OpeningType) {
    scanConfiguration.rootOpeningTrigger.openReader(reader, openingType)
  }

  /**
   * Uri.parse does not validate its input, so malformed QR contents still reach the network reader
   * controller as a Uri.
   */
  override fun openNetworkReader(qrContents: String) {
    networkReaderController.openNetworkReader(Uri.parse(qrContents))
  }
}
