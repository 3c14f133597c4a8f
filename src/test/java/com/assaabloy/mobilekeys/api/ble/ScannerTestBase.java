/*
 * Shared fixtures for the trigger and service tests: a listener and a network controller that both
 * append text to openings, a manual trigger, and factories for readers and a scanner. Tests assert
 * on openings entries such as "ble <address>", "network <address> <fallback>" and "network <uri>".
 */
package com.assaabloy.mobilekeys.api.ble;

import android.net.Uri;

import com.assaabloy.mobilekeys.api.network.NetworkParameters;
import com.assaabloy.mobilekeys.api.network.NetworkReaderController;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** Readers, a scanner and a listener that records the openings, for the trigger tests. */
public abstract class ScannerTestBase {
    protected final List<String> openings = new ArrayList<>();
    /**
     * Records each callback as text, so tests can compare openings and their order with a plain
     * list.
     */
    protected final ReaderConnectionListener listener = new ReaderConnectionListener() {
        @Override
        public void onReaderConnectionOpened(Reader reader, OpeningType openingType) {
            openings.add("ble " + reader.getAddress());
        }

        @Override
        public void onNetworkOpeningRequested(Reader reader, OpeningType openingType, boolean fallbackToBle) {
            openings.add("network " + reader.getAddress() + " " + fallbackToBle);
        }
    };
    protected final NetworkParameters parameters = new NetworkParameters();
    /**
     * A fresh manual trigger per test instance, which scanner() and BleScanServiceTest's setUp
     * pass as the configuration's manual trigger.
     */
    protected final ManualOpeningTrigger manual = new ManualOpeningTrigger() {
    };

    /**
     * The second signal value is fixed at -60. proximity picks {PROXIMITY} or the empty set,
     * network is passed through, and the last two flags are false.
     */
    protected static Reader reader(String address, int rssi, boolean proximity, boolean network) {
        return new Reader(address, rssi, -60, proximity ? EnumSet.of(OpeningType.PROXIMITY)
                : EnumSet.noneOf(OpeningType.class), network, false, false);
    }

    protected final NetworkReaderController network = new NetworkReaderController() {
        @Override
        public NetworkParameters networkConfiguration() {
            return parameters;
        }

        @Override
        public void openNetworkReader(Uri reader) {
            openings.add("network " + reader);
        }
    };

    /**
     * Builds an unstarted BleScanner over the application with the manual trigger, the given mode,
     * the listener and any extra triggers.
     */
    protected BleScanner scanner(ScanConfiguration.BluetoothMode mode, OpeningTrigger... triggers) {
        return new BleScanner(RuntimeEnvironment.getApplication(),
                new ScanConfiguration(manual, mode, true, listener, triggers));
    }
}
