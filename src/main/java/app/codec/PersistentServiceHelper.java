package app.codec;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;

/**
 * Keeps a service running while it is wanted: when the service ends, or the app's task is removed,
 * while its component is still enabled, it schedules a restart of the service.
 */
public class PersistentServiceHelper<T extends Service> {
    /** How long after its end the service is started again, in milliseconds. */
    static final long RESTART_DELAY = 1000;

    public void onDestroyed(T service, int key) {
        scheduleRestart(service, key);
    }

    public void onTaskRemoved(T service, int key) {
        scheduleRestart(service, key);
    }

    private void scheduleRestart(T service, int key) {
        ComponentName component = new ComponentName(service, service.getClass());
        if (service.getPackageManager().getComponentEnabledSetting(component)
                != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            return;
        }
        PendingIntent restart = PendingIntent.getService(service, key, new Intent(service, service.getClass()),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) service.getSystemService(Context.ALARM_SERVICE))
                .set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + RESTART_DELAY, restart);
    }
}
