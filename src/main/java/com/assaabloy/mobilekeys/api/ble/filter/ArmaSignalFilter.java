package com.assaabloy.mobilekeys.api.ble.filter;

/**
 * Autoregressive moving average: each new value moves the filtered value a fixed part of the way towards it.
 */
public class ArmaSignalFilter
        implements SignalFilter
{
    /** The part of the way the filtered value moves towards each new value. */
    public static final double ARMA_SPEED = 0.1;

    private double value;
    private boolean hasValue;


    /**
     * Create a filter that starts from the first value it is given.
     */
    public ArmaSignalFilter() {
    }


    public ArmaSignalFilter(double initialValue) {
        set(initialValue);
    }


    @Override
    public double filter(double rssi) {
        if (!hasValue) {
            set(rssi);
        }
        else {
            value += ARMA_SPEED * (rssi - value);
        }
        return value;
    }


    /**
     * Restart the filter from the given value.
     */
    protected void set(double rssi) {
        value = rssi;
        hasValue = true;
    }
}
