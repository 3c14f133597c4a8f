/*
 * Checks TapOpeningTrigger as fed by BleScanner sightings, with Robolectric's main looper as the
 * clock. A proximity reader opens once it has been seen over at least 2000 ms, the weak -90 reader
 * never opens in the first test, NFC-preferred readers wait while NFC is on, and enhanced-tap
 * readers are skipped in peripheral mode.
 */
package com.assaabloy.mobilekeys.api.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

@RunWith(RobolectricTestRunner.class)
public class TapOpeningTriggerTest extends ScannerTestBase {
    final Application app = RuntimeEnvironment.getApplication();
    final TapOpeningTrigger tap = new TapOpeningTrigger(app);

    /**
     * Each tap reader supports PROXIMITY and not network; only the enhanced-tap and NFC-preferred
     * flags vary.
     */
    static Reader tapReader(String address, int rssi, boolean enhancedTap, boolean nfcTapPreferred) {
        return new Reader(address, rssi, -60, EnumSet.of(OpeningType.PROXIMITY), false, enhancedTap, nfcTapPreferred);
    }

    /**
     * Sees each reader, advances the looper 2000 ms, then sees each again, which in the first test
     * is a hold long enough to open.
     */
    void seenTwice(BleScanner scanner, Reader... readers) {
        for (Reader reader : readers) {
            scanner.onReaderSeen(reader);
        }
        // idleFor moves the main looper's clock forward and runs the tasks that fall due within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        for (Reader reader : readers) {
            scanner.onReaderSeen(reader);
        }
    }

    @Test
    public void opensAReaderHeldInProximityFor2000Ms() {
        BleScanner scanner = scanner(ScanConfiguration.BluetoothMode.CENTRAL, tap);
        scanner.start();
        Reader near = tapReader("near", -40, false, false);
        scanner.onReaderSeen(near);
        // A second sighting at 1999 ms is one millisecond short, so nothing opens yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        scanner.onReaderSeen(near);
        assertEquals(Collections.emptyList(), openings);

        // This brings the time since the first sighting to 2000 ms. Only near is recorded, not the
        // -90 reader held alongside it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        seenTwice(scanner, near, tapReader("far", -90, false, false));
        assertEquals(Arrays.asList("ble near"), openings);

        // After near is seen once at -80, holding it again opens it a second time.
        scanner.onReaderSeen(tapReader("near", -80, false, false));
        seenTwice(scanner, near);
        assertEquals(Arrays.asList("ble near", "ble near"), openings);
    }

    @Test
    public void leavesNfcPreferredReadersToNfcWhileNfcIsOn() {
        // NFC and host card emulation features plus an enabled adapter put the trigger in its
        // NFC-on case. Starting the scanner then registers one broadcast receiver.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        BleScanner scanner = scanner(ScanConfiguration.BluetoothMode.CENTRAL, tap);
        scanner.start();
        assertEquals(1, shadowOf(app).getRegisteredReceivers().size());

        Reader nfcReader = tapReader("nfc", -40, false, true);
        seenTwice(scanner, nfcReader);
        assertEquals(Collections.emptyList(), openings);

        app.sendBroadcast(new Intent(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)
                .putExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF));
        // The broadcast is delivered on the main looper, so it is idled before the next hold,
        // after which the NFC-preferred reader opens over BLE.
        shadowOf(Looper.getMainLooper()).idle();
        seenTwice(scanner, nfcReader);
        assertEquals(Arrays.asList("ble nfc"), openings);

        // Stopping the scanner unregisters that receiver.
        scanner.stop();
        assertEquals(0, shadowOf(app).getRegisteredReceivers().size());
    }

    @Test
    public void skipsEnhancedTapReadersWhenScanningAsPeripheral() {
        BleScanner scanner = scanner(ScanConfiguration.BluetoothMode.PERIPHERAL, tap);
        scanner.start();
        seenTwice(scanner, tapReader("enhanced", -40, true, false));
        // Called directly, the trigger's result for an enhanced-tap reader in peripheral mode is
        // not an opening, while the plain reader is opened.
        assertFalse(tap.onScanReceived(tapReader("enhanced", -40, true, false)).isOpening());
        assertTrue(openings.isEmpty());
        seenTwice(scanner, tapReader("plain", -40, false, false));
        assertEquals(Arrays.asList("ble plain"), openings);
    }
}
