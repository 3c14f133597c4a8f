package com.assaabloy.mobilekeys.api.ble;

/**
 * Told by the scanner about each opening it starts. The app hands it in with its {@link ScanConfiguration}.
 */
public interface ReaderConnectionListener {
    /**
     * An opening of the reader over BLE has begun.
     */
    void onReaderConnectionOpened(Reader reader, OpeningType openingType);

    /**
     * The opening was handed to the network.
     *
     * @param fallbackToBle whether a failed network opening may be retried over BLE
     */
    void onNetworkOpeningRequested(Reader reader, OpeningType openingType, boolean fallbackToBle);
}
