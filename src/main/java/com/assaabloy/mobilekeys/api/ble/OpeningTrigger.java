package com.assaabloy.mobilekeys.api.ble;

import app.codec.EntryList;

/**
 * Decides, for each reader the scanner sees, whether to open it. The scanner binds the trigger,
 * creates and starts it while it scans, and stops and destroys it afterwards.
 */
public abstract class OpeningTrigger extends EntryList {
    private BleScanner bleScanner;
    private boolean created;
    private boolean started;
    private ConnectionMode connectionMode = ConnectionMode.BLE_ONLY;
    private boolean fallbackToBle;

    /**
     * How an opening reaches the reader.
     */
    public enum ConnectionMode {
        BLE_ONLY,
        NETWORK_ONLY,
        /** Over the network where the reader and the network allow it, else over BLE. */
        NETWORK_AND_BLE
    }

    protected BleScanner getBleScanner() {
        return bleScanner;
    }

    public boolean isCreated() {
        return created;
    }

    public boolean isStarted() {
        return started;
    }

    public ConnectionMode getConnectionMode() {
        return connectionMode;
    }

    public void setConnectionMode(ConnectionMode connectionMode) {
        this.connectionMode = connectionMode;
    }

    /**
     * @return whether an opening that failed over the network is retried over BLE
     */
    public boolean failedNetworkShouldFallbackToBle() {
        return fallbackToBle;
    }

    public void setFailedNetworkShouldFallbackToBle(boolean fallbackToBle) {
        this.fallbackToBle = fallbackToBle;
    }

    /**
     * Called when the trigger is bound to a scanner.
     */
    public void onCreate() {
    }

    /**
     * Called when the trigger is released by its scanner.
     */
    public void onDestroy() {
    }

    /**
     * @return the opening to make for a reader just seen; by default none
     */
    public OpeningTriggerAction onScanReceived(Reader reader) {
        return OpeningTriggerAction.noOpening();
    }

    final void create(BleScanner scanner) {
        bleScanner = scanner;
        created = true;
        onCreate();
    }

    final void start() {
        started = true;
    }

    final void stop() {
        started = false;
    }

    final void destroy() {
        onDestroy();
        created = false;
        bleScanner = null;
    }
}
