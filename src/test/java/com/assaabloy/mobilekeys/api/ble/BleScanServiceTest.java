/*
 * Drives BleScanService through Robolectric by starting it with its static helpers, then hosting
 * the started intent in a ServiceController. The tests check which scanner it uses, the
 * component's enabled state, the foreground notification, and any alarm left after destroy. setUp
 * switches the shadow adapter on and initializes MobileKeysApi with a central-mode configuration
 * that holds ScannerTestBase's manual trigger and listener. Each test calls a helper before
 * building the service, because the service is built from the intent that helper started.
 */
package com.assaabloy.mobilekeys.api.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.hce.NfcParameters;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BleScanServiceTest extends ScannerTestBase {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every started or stopped intent, and the package manager's enabled setting, is compared with
     * this component.
     */
    final ComponentName component = new ComponentName(app, BleScanService.class);

    @Before
    public void setUp() {
        // The default adapter is turned on before initialize, and the first test expects exactly
        // one LE scan callback once the service has started.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MobileKeysApi.getInstance().initialize(app, new ScanConfiguration(manual,
                ScanConfiguration.BluetoothMode.CENTRAL, true, listener), new NfcParameters(), network, null);
    }

    /**
     * Counts the callbacks held by the shadow LE scanner: 1 means one active scan, 0 means every
     * scan has stopped.
     */
    int scans() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().size();
    }

    @Test
    public void startsAServiceThatScansUntilStopped() {
        BleScanService.startScanning(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(component, started.getComponent());
        assertTrue(started.getBooleanExtra("ExplicitIntent", false));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(component));

        // The service is created from the intent that startScanning sent, then given
        // onStartCommand with flags 0 and start id 1. Only after this does the manual trigger
        // report started and one callback appear.
        ServiceController<BleScanService> host = Robolectric.buildService(BleScanService.class, started)
                .create().startCommand(0, 1);
        assertSame(manual.getBleScanner(), host.get().getScanner());
        assertTrue(manual.isStarted());
        assertEquals(1, scans());
        // startScanning, unlike startForegroundScanning, leaves the service without a foreground
        // notification.
        assertNull(shadowOf(host.get()).getLastForegroundNotification());

        // stopScanning sends a stop for the component and disables it, but the callback count is
        // checked only after the host is destroyed. That destroy schedules no alarm, unlike the
        // one in restartsWhenDestroyedWhileStillWanted.
        BleScanService.stopScanning(app);
        assertEquals(component, shadowOf(app).getNextStoppedService().getComponent());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(component));
        host.destroy();
        assertEquals(0, scans());
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    }

    @Test
    public void runsInTheForegroundWithTheNotification() {
        // startForegroundScanning marks this notification to show immediately, and the hosted
        // service passes this very instance to startForeground.
        Notification notification = new Notification.Builder(app, "scan").build();
        BleScanService.startForegroundScanning(app, notification);
        assertTrue(notification.shouldShowForegroundImmediately());
        Intent started = shadowOf(app).getNextStartedService();

        ServiceController<BleScanService> host = Robolectric.buildService(BleScanService.class, started)
                .create().startCommand(0, 1);
        assertSame(notification, shadowOf(host.get()).getLastForegroundNotification());
        host.destroy();
    }

    @Test
    public void restartsWhenDestroyedWhileStillWanted() {
        // The service is destroyed without stopScanning, so scanning is still wanted. The test
        // expects an alarm whose pending intent names the service component again.
        BleScanService.startScanning(app);
        Robolectric.buildService(BleScanService.class, shadowOf(app).getNextStartedService()).create().destroy();
        assertEquals(component, shadowOf(shadowOf(app.getSystemService(AlarmManager.class))
                .getNextScheduledAlarm().operation).getSavedIntent().getComponent());
    }
}
