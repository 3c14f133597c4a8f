package com.assaabloy.mobilekeys.api.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.codec.OpeningGuard;

/**
 * The scan engine hosted by the scan service: it scans for readers with Android's LE scanner,
 * keeps the readers it sees and hands each one to the opening triggers of its configuration.
 */
public class BleScanner {
    private static final Logger LOGGER = LoggerFactory.getLogger(BleScanner.class);

    /** Signal strength at and above which a reader seen by a scan is in proximity range. */
    static final int PROXIMITY_RSSI = -60;

    private final Context context;
    private final ScanConfiguration scanConfiguration;
    private final Map<String, Reader> readers = new LinkedHashMap<>();
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onReaderSeen(new Reader(result.getDevice().getAddress(), result.getRssi(), PROXIMITY_RSSI,
                    Collections.<OpeningType>emptySet(), false, false, false));
        }
    };
    private BluetoothLeScanner leScanner;

    public BleScanner(Context context, ScanConfiguration scanConfiguration) {
        this.context = context;
        this.scanConfiguration = scanConfiguration;
    }

    /**
     * Binds and starts the opening triggers, then starts the LE scan when Bluetooth is on.
     */
    public void start() {
        for (OpeningTrigger trigger : scanConfiguration.getOpeningTriggers()) {
            trigger.create(this);
            trigger.start();
        }
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        leScanner = adapter != null ? adapter.getBluetoothLeScanner() : null;
        if (leScanner != null) {
            leScanner.startScan(scanCallback);
        } else {
            LOGGER.warn("Bluetooth is off, no scan");
        }
    }

    /**
     * Stops the LE scan and releases the opening triggers.
     */
    public void stop() {
        if (leScanner != null) {
            leScanner.stopScan(scanCallback);
            leScanner = null;
        }
        for (OpeningTrigger trigger : scanConfiguration.getOpeningTriggers()) {
            trigger.stop();
            trigger.destroy();
        }
    }

    /**
     * Records a reader and hands it to each opening trigger; an opening a trigger asks for is made
     * over BLE or the network as {@link OpeningGuard} decides.
     */
    void onReaderSeen(Reader reader) {
        synchronized (readers) {
            readers.put(reader.getAddress(), reader);
        }
        for (OpeningTrigger trigger : scanConfiguration.getOpeningTriggers()) {
            OpeningTriggerAction action = trigger.onScanReceived(reader);
            if (action.isOpening() && OpeningGuard.shouldOpen(context, trigger, action.getOpeningType(), reader,
                    this::openNetwork, null)) {
                open(reader, action.getOpeningType());
            }
        }
    }

    /**
     * @return the readers seen, closest (strongest signal) first
     */
    public List<Reader> listReaders() {
        List<Reader> list;
        synchronized (readers) {
            list = new ArrayList<>(readers.values());
        }
        Collections.sort(list, (a, b) -> Integer.compare(b.getRssi(), a.getRssi()));
        return list;
    }

    /**
     * Opens the reader over BLE.
     */
    public void open(Reader reader, OpeningType openingType) {
        LOGGER.debug("Opening {} by {}", reader, openingType);
        ReaderConnectionListener listener = getReaderConnectionListener();
        if (listener != null) {
            listener.onReaderConnectionOpened(reader, openingType);
        }
    }

    /**
     * Hands the opening of the reader to the network.
     */
    public void openNetwork(Reader reader, OpeningType openingType, boolean fallbackToBle) {
        LOGGER.debug("Opening {} by {} over the network", reader, openingType);
        ReaderConnectionListener listener = getReaderConnectionListener();
        if (listener != null) {
            listener.onNetworkOpeningRequested(reader, openingType, fallbackToBle);
        }
    }

    public ReaderConnectionListener getReaderConnectionListener() {
        return scanConfiguration.getReaderConnectionListener();
    }

    public ScanConfiguration getScanConfiguration() {
        return scanConfiguration;
    }
}
