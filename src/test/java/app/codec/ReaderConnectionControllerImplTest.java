/*
 * Exercises the reader connection controller that MobileKeysApi hands out after initialization,
 * under Robolectric. setUp initializes the singleton with the manual trigger, scan listener and
 * network controller inherited from ScannerTestBase. The tests then watch the controller through
 * shadows: started and stopped services, component enabled states, a simulated BLE scan result and
 * the inherited openings log. Together they cover foreground scanning through BleScanService,
 * listing and opening the readers it finds, and switching the HCE service and the NFC-tag network
 * activity on and off.
 */
package app.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.BleScanService;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.ScannerTestBase;
import com.assaabloy.mobilekeys.api.hce.HceService;
import com.assaabloy.mobilekeys.api.hce.NfcParameters;
import com.assaabloy.mobilekeys.api.network.NfcTagNetworkReaderActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReaderConnectionControllerImplTest extends ScannerTestBase {
    final Application app = RuntimeEnvironment.getApplication();
    ReaderConnectionController controller;

    @Before
    public void setUp() {
        // Runs before every test on the shared singleton, so each test gets a controller built for
        // this ScanConfiguration with CENTRAL mode.
        MobileKeysApi.getInstance().initialize(app, new ScanConfiguration(manual,
                ScanConfiguration.BluetoothMode.CENTRAL, false, listener), new NfcParameters(), network, null);
        controller = MobileKeysApi.getInstance().getReaderConnectionController();
    }

    /**
     * Reads the package manager's enabled state for one of this app's components. Disabling the
     * scan service and switching HCE on and off are both checked through it.
     */
    int componentState(Class<?> component) {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, component));
    }

    @Test
    public void startsAndStopsScanningInTheForegroundOnly() {
        // A null notification is rejected before any service is started.
        assertThrows(IllegalArgumentException.class, () -> controller.startForegroundScanning(null));

        Notification notification = new Notification.Builder(app, "scan").build();
        controller.startForegroundScanning(notification);
        // The started service intent carries the notification object under the
        // "ForegroundNotification" extra.
        Intent started = shadowOf(app).getNextStartedService();
        assertSame(notification, started.getParcelableExtra("ForegroundNotification"));
        // isScanning is judged from the services ActivityManager reports as running, so the
        // started component is registered there before the assertion.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = started.getComponent();
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        assertTrue(controller.isScanning());

        controller.stopScanning();
        // stopScanning both stops BleScanService and disables its component, which the next
        // assertion checks.
        assertEquals(new ComponentName(app, BleScanService.class), shadowOf(app).getNextStoppedService().getComponent());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, componentState(BleScanService.class));
    }

    @Test
    public void listsAndOpensTheReadersTheServiceScans() {
        // Bluetooth is switched on first so the service can start an LE scan once it is created.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        controller.startForegroundScanning(new Notification.Builder(app, "scan").build());
        // Creating the service from the intent the controller started makes it register a scan
        // callback with the shadow LE scanner.
        Robolectric.buildService(BleScanService.class, shadowOf(app).getNextStartedService()).create();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Sends one scan result for a fixed address with RSSI -50 into the first registered
        // callback. The controller then counts exactly one reader.
        shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next()
                .onScanResult(0, new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), null, -50, 0L));

        assertEquals(1, controller.countReaders());
        Reader reader = controller.listReaders().get(0);
        controller.openReader(reader, OpeningType.PROXIMITY);
        controller.openNetworkReader("https://readers.example/42");
        assertSame(parameters, controller.getNetworkParameters());
        // Both openings reach the inherited log in call order, the BLE one by device address and
        // the network one by URI.
        assertEquals(Arrays.asList("ble 00:11:22:33:44:55", "network https://readers.example/42"), openings);
    }

    @Test
    public void turnsHceAndNetworkOpeningsViaNfcOnAndOff() {
        // enableHce and disableHce act directly on the HceService component's enabled state.
        controller.enableHce();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, componentState(HceService.class));
        controller.disableHce();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, componentState(HceService.class));

        Intent tag = new Intent(app, NfcTagNetworkReaderActivity.class).setData(Uri.parse("https://readers.example/7"));
        // While NFC network openings are disabled, launching the tag activity opens nothing.
        controller.disableNetworkOpeningsViaNfc();
        Robolectric.buildActivity(NfcTagNetworkReaderActivity.class, tag).create();
        assertTrue(openings.isEmpty());
        controller.enableNetworkOpeningsViaNfc();
        // Once NFC network openings are enabled, the activity opens the URI from the intent data
        // and finishes itself during create.
        assertTrue(Robolectric.buildActivity(NfcTagNetworkReaderActivity.class, tag).create().get().isFinishing());
        assertEquals(Arrays.asList("network https://readers.example/7"), openings);
    }
}
