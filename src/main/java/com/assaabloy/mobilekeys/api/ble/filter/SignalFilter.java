package com.assaabloy.mobilekeys.api.ble.filter;

/**
 * Smooths a stream of signal strength values.
 */
public interface SignalFilter {
    /**
     * @param rssi the newest value
     * @return the smoothed value
     */
    double filter(double rssi);
}
