package com.assaabloy.mobilekeys.api.ble;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * How the library scans for readers: its opening triggers, its Bluetooth mode and whether it may scan in the background.
 */
public class ScanConfiguration {
    private final ManualOpeningTrigger rootOpeningTrigger;
    private final List<OpeningTrigger> openingTriggers;
    private final BluetoothMode bluetoothMode;
    private final boolean allowBackgroundScanning;
    private final ReaderConnectionListener readerConnectionListener;

    /**
     * The Bluetooth role the phone takes towards readers.
     */
    public enum BluetoothMode {
        CENTRAL(false),
        PERIPHERAL(true);

        public final boolean peripheral;

        BluetoothMode(boolean peripheral) {
            this.peripheral = peripheral;
        }
    }

    /**
     * @param rootOpeningTrigger the trigger through which the app lists and opens readers itself
     * @param readerConnectionListener told about each opening, may be null
     * @param openingTriggers further triggers that open readers on their own, such as {@link TapOpeningTrigger}
     */
    public ScanConfiguration(ManualOpeningTrigger rootOpeningTrigger, BluetoothMode bluetoothMode,
            boolean allowBackgroundScanning, ReaderConnectionListener readerConnectionListener,
            OpeningTrigger... openingTriggers) {
        this.rootOpeningTrigger = rootOpeningTrigger;
        this.bluetoothMode = bluetoothMode;
        this.allowBackgroundScanning = allowBackgroundScanning;
        this.readerConnectionListener = readerConnectionListener;
        this.openingTriggers = new ArrayList<>();
        this.openingTriggers.add(rootOpeningTrigger);
        this.openingTriggers.addAll(Arrays.asList(openingTriggers));
    }

    public ManualOpeningTrigger getRootOpeningTrigger() {
        return rootOpeningTrigger;
    }

    public BluetoothMode bluetoothMode() {
        return bluetoothMode;
    }

    public boolean allowBackgroundScanning() {
        return allowBackgroundScanning;
    }

    List<OpeningTrigger> getOpeningTriggers() {
        return openingTriggers;
    }

    ReaderConnectionListener getReaderConnectionListener() {
        return readerConnectionListener;
    }
}
