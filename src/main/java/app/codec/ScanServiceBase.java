package app.codec;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.BleScanService;
import com.assaabloy.mobilekeys.api.ble.BleScanner;
import com.assaabloy.mobilekeys.api.util.AndroidComponentUtil;

/**
 * The scan service's body: while it lives it runs a {@link BleScanner} with the scan configuration of the
 * library's reader connection controller, in the foreground when it was started with a notification.
 */
public abstract class ScanServiceBase extends Service {
    private static final int SERVICE_KEY = 0x5ca7;

    private BleScanner scanner;

    /**
     * Stop the scan service and mark it not wanted, so that it is not restarted.
     */
    public static void stopService(Context context) {
        AndroidComponentUtil.toggleComponent(context, BleScanService.class, false);
        context.stopService(new Intent(context, BleScanService.class));
    }

    /**
     * @return the key of this service: its notification id and its restart request code
     */
    protected int getServiceKey() {
        return SERVICE_KEY;
    }

    /**
     * @return the scanner that runs while the service lives, or null when there is no reader connection controller
     */
    public BleScanner getScanner() {
        return scanner;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ReaderConnectionController controller = MobileKeysApi.getInstance().getReaderConnectionController();
        if (controller != null) {
            scanner = new BleScanner(this, controller.getScanConfiguration());
            scanner.start();
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = intent != null ? intent.getParcelableExtra("ForegroundNotification") : null;
        if (notification != null) {
            startForeground(getServiceKey(), notification);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (scanner != null) {
            scanner.stop();
            scanner = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
