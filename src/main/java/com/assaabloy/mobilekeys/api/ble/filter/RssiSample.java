package com.assaabloy.mobilekeys.api.ble.filter;

/**
 * A signal strength measured at a time; samples order by signal strength.
 */
public class RssiSample
        implements Comparable<RssiSample>
{
    final int rssi;
    final long timestamp;


    public RssiSample(int rssi, long timestamp) {
        this.rssi = rssi;
        this.timestamp = timestamp;
    }


    @Override
    public int compareTo(RssiSample other) {
        return Integer.compare(rssi, other.rssi);
    }
}
