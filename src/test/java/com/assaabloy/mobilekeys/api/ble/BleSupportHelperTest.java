/*
 * Checks BleSupportHelper against Robolectric's permission and adapter shadows. BLE counts as
 * enabled only with BLUETOOTH_CONNECT granted and the default adapter on, and BLE permission needs
 * scan, advertise and connect together.
 */
package com.assaabloy.mobilekeys.api.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BleSupportHelperTest {
    static final String CONNECT = "android.permission.BLUETOOTH_CONNECT";
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bleIsEnabledWithPermissionAndAnAdapterThatIsOn() {
        // The adapter is on but the permission is denied, so isBleEnabled is false: permission is
        // checked on top of adapter state.
        shadowOf(app).denyPermissions(CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertFalse(BleSupportHelper.hasPermission(app, CONNECT));
        assertFalse(BleSupportHelper.isBleEnabled(app));

        shadowOf(app).grantPermissions(CONNECT);
        assertTrue(BleSupportHelper.isBleEnabled(app));
        // The two-argument overload with true gives the same answer as the one-argument form here.
        assertTrue(BleSupportHelper.isBleEnabled(app, true));
        assertEquals(BluetoothAdapter.STATE_ON, BleSupportHelper.getBleAdapterState(app));

        // With the permission still granted, turning the adapter off makes BLE disabled and the
        // state STATE_OFF.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertFalse(BleSupportHelper.isBleEnabled(app));
        assertEquals(BluetoothAdapter.STATE_OFF, BleSupportHelper.getBleAdapterState(app));
    }

    @Test
    public void blePermissionNeedsScanAdvertiseAndConnect() {
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_ADVERTISE");
        // Scan and advertise alone are not enough while connect is denied.
        shadowOf(app).denyPermissions(CONNECT);
        assertFalse(BleSupportHelper.hasBlePermission(app));
        shadowOf(app).grantPermissions(CONNECT);
        assertTrue(BleSupportHelper.hasBlePermission(app));
    }
}
