package com.assaabloy.mobilekeys.api.ble;

import java.util.Set;

/**
 * A reader seen by the scanner: its address, its signal strength and what it supports.
 */
public class Reader {
    private final String address;
    private final int rssi;
    private final int proximityRssi;
    private final Set<OpeningType> openingTypes;
    private final boolean networkSupported;
    private final boolean enhancedTapSupported;
    private final boolean nfcTapPreferred;

    /**
     * @param address the reader's Bluetooth address
     * @param rssi the signal strength it was seen with
     * @param proximityRssi the signal strength at and above which the reader is in proximity range
     * @param openingTypes the opening types the reader supports
     */
    public Reader(String address, int rssi, int proximityRssi, Set<OpeningType> openingTypes,
            boolean networkSupported, boolean enhancedTapSupported, boolean nfcTapPreferred) {
        this.address = address;
        this.rssi = rssi;
        this.proximityRssi = proximityRssi;
        this.openingTypes = openingTypes;
        this.networkSupported = networkSupported;
        this.enhancedTapSupported = enhancedTapSupported;
        this.nfcTapPreferred = nfcTapPreferred;
    }

    public String getAddress() {
        return address;
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * @deprecated use {@link #readerSupportsOpeningType(OpeningType)}
     */
    @Deprecated
    public boolean supportsOpeningType(OpeningType openingType) {
        return readerSupportsOpeningType(openingType);
    }

    public boolean readerSupportsOpeningType(OpeningType openingType) {
        return openingTypes.contains(openingType);
    }

    public boolean isInRange(OpeningType openingType) {
        return openingType == OpeningType.PROXIMITY && isInProximityRange();
    }

    public boolean isInProximityRange() {
        return rssi >= proximityRssi;
    }

    public boolean isEnhancedTapSupported() {
        return enhancedTapSupported;
    }

    public boolean isNfcTapPreferred() {
        return nfcTapPreferred;
    }

    public boolean isNetworkSupported() {
        return networkSupported;
    }

    @Override
    public String toString() {
        return "Reader " + address + " (rssi " + rssi + ")";
    }
}
