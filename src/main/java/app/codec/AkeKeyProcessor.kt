package app.codec

import com.assaabloy.mobilekeys.api.tsm.SetupAkeKey

/**
 * Takes the AKE key that the service manager sets up and keeps it as the key for later key exchanges.
 */
object AkeKeyProcessor {
    @Volatile
    private var installedKey: ByteArray? = null

    @JvmStatic
    fun process(setupAkeKey: SetupAkeKey) {
        installedKey = setupAkeKey.ЂЂЂЂ04020402Ђ()
    }

    /** The key that the last [process] kept, or null. */
    @JvmStatic
    fun installedKey(): ByteArray? = installedKey?.copyOf()
}
