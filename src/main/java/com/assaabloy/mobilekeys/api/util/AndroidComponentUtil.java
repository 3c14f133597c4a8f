/*
 * Static helpers over two Android system services: one sets a component's enabled state through
 * the package manager, the other scans the activity manager's list of running services for a class
 * name.
 */
package com.assaabloy.mobilekeys.api.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Turns the library's Android components on and off and tells whether a service runs.
 */
public final class AndroidComponentUtil {
    private AndroidComponentUtil() {
    }

    /**
     * Sets the state to explicitly enabled or explicitly disabled, never back to the manifest
     * default; DONT_KILL_APP keeps the app's process running while the change takes effect.
     */
    public static void toggleComponent(Context context, Class<?> componentClass, boolean enable) {
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, componentClass),
                enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; the match compares only the class
        // name, not the package the component belongs to.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
