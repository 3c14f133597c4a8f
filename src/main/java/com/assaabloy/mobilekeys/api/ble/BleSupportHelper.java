package com.assaabloy.mobilekeys.api.ble;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.codec.CharKeyTwo;
import app.codec.CharKeyStore;
import app.codec.CharKeyFour;
import app.codec.StringDecoder;

public final class BleSupportHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(BleSupportHelper.class);

    private BleSupportHelper() {
    }

    public static boolean hardwareSupportsBle(Context context) {
        try {
            // Method resolved reflectively from encoded names
            Method method = Class.forName(StringDecoder.decode("",
                    (char) (CharKeyTwo.keyMaskA() ^ 0x6e682f4d),
                    (char) (CharKeyTwo.keyMaskA() ^ 0x6e682fe3)))
                    .getMethod(StringDecoder.decode("",
                    (char) (CharKeyFour.keyMaskC() ^ 0x13f10f1e),
                    (char) (CharKeyStore.keyMaskB() ^ 0x4199d28e)));
            Object result;
            try {
                result = method.invoke(context, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            return ((PackageManager) result).hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static boolean supportsBle(Context context) {
        return hardwareSupportsBle(context);
    }

    public static boolean isBleEnabled(Context context) {
        return isBleEnabled(context, false);
    }

    public static boolean isBleEnabled(Context context, boolean shouldAdvertising) {
        boolean enabled = false;

        try {
            boolean hasPermission;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                hasPermission = hasPermission(context, Manifest.permission.BLUETOOTH_CONNECT);
            } else {
                hasPermission = hasPermission(context, Manifest.permission.BLUETOOTH);
            }

            if (!hasPermission) {
                return enabled;
            }

            BluetoothAdapter adapter = ((BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            enabled = adapter != null && adapter.isEnabled();
            if (shouldAdvertising && enabled) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    return false;
                }

                return adapter.getBluetoothLeAdvertiser() != null;
            }
        } catch (SecurityException e) {
            return enabled;
        }

        return enabled;
    }

    public static boolean supportsGyro(Context context) {
        try {
            // Method resolved reflectively from encoded names
            Method method = Class.forName(StringDecoder.decode("",
                    (char) (CharKeyTwo.keyMaskA() ^ 0x6e682f93),
                    (char) (CharKeyTwo.keyMaskA() ^ 0x6e682fe0)))
                    .getMethod(StringDecoder.decode("",
                    (char) (CharKeyTwo.keyMaskA() ^ 0x6e682f73),
                    (char) (CharKeyStore.keyMaskB() ^ 0x4199d288)));
            Object result;
            try {
                result = method.invoke(context, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            return ((PackageManager) result).hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static boolean hasBlePermission(Context context) {
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            boolean hasBluetoothPermissions = hasPermission(context, Manifest.permission.BLUETOOTH_SCAN)
                    && hasPermission(context, Manifest.permission.BLUETOOTH_ADVERTISE)
                    && hasPermission(context, Manifest.permission.BLUETOOTH_CONNECT);
            return hasPermission & hasBluetoothPermissions;
        }

        boolean hasLocationPermission = hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                || hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        boolean hasBlePermission = hasPermission & hasLocationPermission
                & hasPermission(context, Manifest.permission.BLUETOOTH)
                & hasPermission(context, Manifest.permission.BLUETOOTH_ADMIN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            hasBlePermission &= hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        }

        return hasBlePermission;
    }

    public static int getBleAdapterState(Context context) {
        BluetoothAdapter adapter = ((BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        return adapter == null ? -1 : adapter.getState();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static final boolean hasPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
