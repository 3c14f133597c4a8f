/*
 * Drives OpeningGuard.shouldOpen with one manual trigger whose connection mode, network condition
 * and fallback flag the tests set, and logs into actions whatever the network callback and the
 * refusal callback receive. The result, together with the log, shows each route: true with an
 * empty log means the opening goes ahead over BLE, and false means the reader was handed to the
 * network callback or refused. Most calls pass a null context, and the last test passes one whose
 * connectivity manager reports no active network.
 */
package app.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.assaabloy.mobilekeys.api.ble.ManualOpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger.ConnectionMode;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OpeningGuardTest {
    /**
     * Holds the callback log. JUnit builds a new instance for each test method, so every test
     * starts with an empty log, and the assertions compare its exact order.
     */
    final List<String> actions = new ArrayList<>();
    final ManualOpeningTrigger trigger = new ManualOpeningTrigger() {
    };
    /**
     * The fifth constructor argument is the only one the two readers differ in. It is the network
     * flag that the guard consults.
     */
    final Reader networkReader = reader("net", true);
    final Reader bleReader = reader("ble", false);

    static Reader reader(String address, boolean network) {
        return new Reader(address, -50, -60, EnumSet.of(OpeningType.PROXIMITY), network, false, false);
    }

    /**
     * Only the mode is set here. A network condition or fallback flag set earlier in the same test
     * stays on the shared trigger for every later call.
     */
    boolean shouldOpen(Context context, ConnectionMode mode, Reader reader) {
        trigger.setConnectionMode(mode);
        // The network callback logs the reader's address and the fallback flag it received. The
        // refusal callback logs only the address.
        return OpeningGuard.shouldOpen(context, trigger, OpeningType.PROXIMITY, reader,
                (r, type, fallback) -> actions.add("network " + r.getAddress() + " " + fallback),
                () -> actions.add("refused " + reader.getAddress()));
    }

    @Test
    public void bleOnlyOpensOverBle() {
        // BLE_ONLY returns true even for a network-capable reader and calls neither callback.
        assertTrue(shouldOpen(null, ConnectionMode.BLE_ONLY, networkReader));
        assertTrue(actions.isEmpty());
    }

    @Test
    public void readersWithoutNetworkGoOverBleUnlessOnlyNetworkIsAllowed() {
        // A reader without the network flag passes in mixed mode, but in NETWORK_ONLY mode it is
        // refused.
        assertTrue(shouldOpen(null, ConnectionMode.NETWORK_AND_BLE, bleReader));
        assertFalse(shouldOpen(null, ConnectionMode.NETWORK_ONLY, bleReader));
        // The condition rejects only networkReader, so in the next two calls it is treated like a
        // reader without network.
        trigger.setNetworkCondition(reader -> reader != networkReader);
        assertTrue(shouldOpen(null, ConnectionMode.NETWORK_AND_BLE, networkReader));
        assertFalse(shouldOpen(null, ConnectionMode.NETWORK_ONLY, networkReader));
        // Only the two NETWORK_ONLY calls were refused, and they were logged in call order.
        // Neither reader reached the network callback.
        assertEquals(Arrays.asList("refused ble", "refused net"), actions);
    }

    @Test
    public void networkReadersGoToTheNetworkWithFallbackOnlyInMixedMode() {
        trigger.setFailedNetworkShouldFallbackToBle(true);
        trigger.setNetworkCondition(reader -> true);
        // Both calls return false because the reader is handed to the network callback instead of
        // opening over BLE.
        assertFalse(shouldOpen(null, ConnectionMode.NETWORK_AND_BLE, networkReader));
        assertFalse(shouldOpen(null, ConnectionMode.NETWORK_ONLY, networkReader));
        // The trigger's fallback flag reaches the callback as true only in NETWORK_AND_BLE. In
        // NETWORK_ONLY mode the callback gets false even though the flag is set.
        assertEquals(Arrays.asList("network net true", "network net false"), actions);
    }

    @Test
    public void withoutAnActiveNetworkOnlyBleRemains() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing both the default network and the active network info leaves the guard no
        // network route.
        shadowOf(manager).setDefaultNetworkActive(false);
        shadowOf(manager).setActiveNetworkInfo(null);
        // In mixed mode the guard falls back to BLE without calling the network callback. In
        // network-only mode the same reader is refused.
        assertTrue(shouldOpen(context, ConnectionMode.NETWORK_AND_BLE, networkReader));
        assertFalse(shouldOpen(context, ConnectionMode.NETWORK_ONLY, networkReader));
        assertEquals(Arrays.asList("refused net"), actions);
    }
}
