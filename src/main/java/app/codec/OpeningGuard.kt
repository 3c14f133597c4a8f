/*
 * Decides before an opening whether to go on over BLE or route it to a network action. The checks
 * run in order: BLE_ONLY returns at once, then reader support and connectivity, then the trigger's
 * network condition. Only when all of these pass does doOpenNetworkAction run. When the network is
 * ruled out, NETWORK_ONLY runs the optional doNotOpenNetworkAction and returns false, and other
 * modes return true.
 */
package app.codec

import android.content.Context
import com.assaabloy.mobilekeys.api.ble.NetworkTriggerHelper
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.internal.DoNotOpenNetworkAction
import com.assaabloy.mobilekeys.api.ble.internal.DoOpenNetworkAction

object OpeningGuard {

    /**
     * Returns true when the opening should go on over BLE, false when it was handed
     * to the network action or refused because only the network may be used.
     */
    @JvmStatic
    fun shouldOpen(
        context: Context?,
        trigger: OpeningTrigger,
        openingType: OpeningType,
        reader: Reader,
        doOpenNetworkAction: DoOpenNetworkAction,
        doNotOpenNetworkAction: DoNotOpenNetworkAction?,
    ): Boolean {
        if (trigger.connectionMode == OpeningTrigger.ConnectionMode.BLE_ONLY) {
            return true
        }

        // A null context skips the connectivity check and counts the network as available, so only
        // reader support decides.
        val networkAvailable = context?.let { NetworkTriggerHelper.isNetworkAvailable(it) } ?: true
        if (
            !reader.isNetworkSupported ||
            !networkAvailable
        ) {
            if (trigger.connectionMode == OpeningTrigger.ConnectionMode.NETWORK_ONLY) {
                doNotOpenNetworkAction?.run()
                return false
            }
            return true
        }

        if (trigger.networkCondition != null && !trigger.networkCondition.shoudlUseNetwork(reader)) {
            if (trigger.connectionMode == OpeningTrigger.ConnectionMode.NETWORK_ONLY) {
                doNotOpenNetworkAction?.run()
                return false
            }

            return true
        }

        // For example, with NETWORK_ONLY this is false even when the trigger asks to fall back, so
        // doOpenNetworkAction is told not to fall back to BLE.
        val isFallbackToBle = trigger.failedNetworkShouldFallbackToBle() && trigger.connectionMode != OpeningTrigger.ConnectionMode.NETWORK_ONLY
        doOpenNetworkAction.run(reader, openingType, isFallbackToBle)

        return false
    }
}
