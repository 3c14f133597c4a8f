/*
 * Exercises ManualOpeningTrigger through a central-mode scanner. It works only while the scanner
 * runs, lists seen readers strongest first, and sends openReader to a BLE or network opening
 * recorded in openings.
 */
package com.assaabloy.mobilekeys.api.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManualOpeningTriggerTest extends ScannerTestBase {
    @Test
    public void listsReadersClosestFirstAndOpensThem() {
        BleScanner scanner = scanner(ScanConfiguration.BluetoothMode.CENTRAL);
        // RSSI -40, -55, -90 orders the readers near, mid, far. Only mid and far support
        // PROXIMITY, so mid is closest by that type.
        Reader far = reader("far", -90, true, false);
        Reader near = reader("near", -40, false, false);
        Reader mid = reader("mid", -55, true, true);
        // Before the scanner starts, openReader throws IllegalStateException and getClosestReader
        // returns null.
        assertThrows(IllegalStateException.class, () -> manual.openReader(mid, OpeningType.PROXIMITY));
        assertNull(manual.getClosestReader());

        scanner.start();
        scanner.onReaderSeen(far);
        scanner.onReaderSeen(near);
        scanner.onReaderSeen(mid);
        assertEquals(Arrays.asList(near, mid, far), manual.listReaders());
        assertSame(near, manual.getClosestReader());
        assertSame(mid, manual.getClosestReaderBySupportedOpeningType(OpeningType.PROXIMITY));
        assertSame(mid, manual.getClosestReaderByOpeningType(OpeningType.PROXIMITY));
        assertSame(listener, manual.connectionListener());

        manual.openReader(mid, OpeningType.PROXIMITY);
        // The first open used the default mode and went over BLE. In NETWORK_AND_BLE with fallback
        // on, network-capable mid becomes a network request carrying true, while far, without
        // network, still opens over BLE.
        manual.setConnectionMode(OpeningTrigger.ConnectionMode.NETWORK_AND_BLE);
        manual.setFailedNetworkShouldFallbackToBle(true);
        manual.openReader(mid, OpeningType.PROXIMITY);
        manual.openReader(far, OpeningType.PROXIMITY);
        assertEquals(Arrays.asList("ble mid", "network mid true", "ble far"), openings);

        // After stop the list empties, and openReader and connectionListener throw again.
        scanner.stop();
        assertEquals(Collections.emptyList(), manual.listReaders());
        assertThrows(IllegalStateException.class, () -> manual.openReader(mid, OpeningType.PROXIMITY));
        assertThrows(IllegalStateException.class, manual::connectionListener);
    }
}
