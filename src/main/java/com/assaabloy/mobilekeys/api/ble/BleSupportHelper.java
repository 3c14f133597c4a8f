package com.assaabloy.mobilekeys.api.ble;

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
            return ((PackageManager) result).hasSystemFeature("android.hardware.bluetooth_le");
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static boolean supportsBle(Context context) {
        boolean value = hardwareSupportsBle(context);
        Boolean.valueOf(value);
        return value;
    }

    public static boolean isBleEnabled(Context context) {
        return isBleEnabled(context, false);
    }

    public static boolean isBleEnabled(Context context, boolean shouldAdvertising) {
        boolean droppedExceptions = false;

        try {
            boolean hasPermission;
            if (Build.VERSION.SDK_INT >= 31) {
                hasPermission = hasPermission(context, "android.permission.BLUETOOTH_CONNECT");
            } else {
                hasPermission = hasPermission(context, "android.permission.BLUETOOTH");
            }

            if (!hasPermission) {
                return droppedExceptions;
            }

            BluetoothAdapter adapter = ((BluetoothManager)context.getSystemService("bluetooth")).getAdapter();
            droppedExceptions = adapter != null && adapter.isEnabled();
            if (shouldAdvertising && droppedExceptions) {
                if (Build.VERSION.SDK_INT < 21) {
                    return false;
                }

                return adapter.getBluetoothLeAdvertiser() != null;
            }
        } catch (SecurityException e) {
            return droppedExceptions;
        }

        return droppedExceptions;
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
            return ((PackageManager) result).hasSystemFeature("android.hardware.sensor.gyroscope");
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static boolean hasBlePermission(Context context) {
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= 31) {
            boolean hasBluetoothPermissions = hasPermission(context, "android.permission.BLUETOOTH_SCAN")
                    && hasPermission(context, "android.permission.BLUETOOTH_ADVERTISE")
                    && hasPermission(context, "android.permission.BLUETOOTH_CONNECT");
            return hasPermission & hasBluetoothPermissions;
        }

        boolean hasLocationPermission = hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")
                || hasPermission(context, "android.permission.ACCESS_FINE_LOCATION");
        boolean hasBlePermission = hasPermission & hasLocationPermission
                & hasPermission(context, "android.permission.BLUETOOTH")
                & hasPermission(context, "android.permission.BLUETOOTH_ADMIN");
        if (Build.VERSION.SDK_INT >= 29) {
            hasBlePermission &= hasPermission(context, "android.permission.ACCESS_FINE_LOCATION");
        }

        return hasBlePermission;
    }

    public static int getBleAdapterState(Context context) {
        BluetoothAdapter adapter = ((BluetoothManager)context.getSystemService("bluetooth")).getAdapter();
        return adapter == null ? -1 : adapter.getState();
    }

    @TargetApi(23)
    public static final boolean hasPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            return context.checkSelfPermission(permission) == 0;
        } else {
            return context.checkCallingOrSelfPermission(permission) == 0;
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
