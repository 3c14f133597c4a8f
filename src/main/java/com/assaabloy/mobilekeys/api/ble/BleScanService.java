package com.assaabloy.mobilekeys.api.ble;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.assaabloy.mobilekeys.api.util.AndroidComponentUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.codec.IntentBroker;
import app.codec.ScanServiceBase;
import app.codec.PersistentServiceHelper;

public final class BleScanService extends ScanServiceBase {
    private static final Logger LOGGER = LoggerFactory.getLogger(BleScanService.class);
    private final PersistentServiceHelper<BleScanService> persistentServiceHelper = new PersistentServiceHelper<>();

    public static void startScanning(Context context) {
        BleScanService.ServiceStartUtil.startBackground(context);
    }

    public static void stopScanning(Context context) {
        ScanServiceBase.stopService(context);
    }

    public static void startForegroundScanning(Context context, Notification foregroundNotification) {
        BleScanService.ServiceStartUtil.startForeground(context, foregroundNotification);
    }

    @Override
    public void onDestroy() {
        this.persistentServiceHelper.onDestroyed(this, this.getServiceKey());
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        this.persistentServiceHelper.onTaskRemoved(this, this.getServiceKey());
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    private static class ServiceStartUtil {
        static void startBackground(final Context context) {
            AndroidComponentUtil.toggleComponent(context, BleScanService.class, true);
            Intent serviceIntent = (new Intent(context, BleScanService.class)).putExtra("ExplicitIntent", true);
            IntentBroker.INSTANCE.getSender().send("", serviceIntent);
            context.startService(serviceIntent);
        }

        static void startForeground(final Context context, Notification notification) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && notification != null) {
                Notification.Builder.recoverBuilder(context, notification).setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
            }

            AndroidComponentUtil.toggleComponent(context, BleScanService.class, true);
            Intent serviceIntent = (new Intent(context, BleScanService.class))
                    .putExtra("ForegroundNotification", notification)
                    .putExtra("ExplicitIntent", true);
            IntentBroker.INSTANCE.getSender().send("", serviceIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }

        }
    }
}
