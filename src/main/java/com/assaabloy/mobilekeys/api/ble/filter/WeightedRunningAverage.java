package com.assaabloy.mobilekeys.api.ble.filter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import app.codec.CharKeyLookup;
import app.codec.CharKeySource;
import app.codec.CharKeyStore;
import app.codec.CharKeyTable;
import app.codec.StringDecoder;

public class WeightedRunningAverage implements SignalFilter {

    private double lastAverage = 127;
    private ArrayList<RssiSample> rssiSamples = new ArrayList<>();
    private final long maxAge;

    public WeightedRunningAverage(long maxAge) {
        this.maxAge = maxAge;
    }

    private void addMeasurement(Integer rssi) {
        try {
            // Static no-argument method looked up by reflection; its result is used as the sample time
            Method method = Class.forName(StringDecoder.decodeWithTwoKeys("",
                    (char) (CharKeyStore.key() ^ 0x4199d288),
                    (char) (CharKeyLookup.key() ^ 0x26bf2762)))
                    .getMethod(StringDecoder.decodeWithTwoKeys("",
                    (char) (CharKeyLookup.key() ^ 0x26bf278f),
                    (char) (CharKeySource.key() ^ 0x13f10fc9)));
            Object result;
            try {
                result = method.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            RssiSample newRssi = new RssiSample(rssi, (Long) result);
            rssiSamples.add(newRssi);
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * Calculate weighted moving average of
     * rssi samples, where each sample is weighted by its age.
     *
     * A last average of 127 means there is no previous average,
     * in which case the new rssi value is used as the start value.
     */
    private double calculateRssi(double newRssi) {
        try {
            Method method = Class.forName(StringDecoder.decodeWithThreeKeys("",
                    (char) (CharKeyTable.key() ^ 0x6e682fd1),
                    (char) (CharKeyStore.key() ^ 0x4199d2f6),
                    (char) (CharKeySource.key() ^ 0x13f10fcf)))
                    .getMethod(StringDecoder.decodeWithTwoKeys("",
                    (char) (CharKeyLookup.key() ^ 0x26bf27f2),
                    (char) (CharKeyStore.key() ^ 0x4199d286)));
            Object result;
            try {
                result = method.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }

            double avg = lastAverage;
            double b;

            long currentTime = (Long) result;
            refreshMeasurements(currentTime);

            if (avg== 127) {
                avg = newRssi;
            }

            for (RssiSample rssiSample : rssiSamples) {
                b = coeff(rssiSample.timestamp, currentTime);
                avg = (b*avg) + ( (1-b)*rssiSample.rssi );
            }
            lastAverage = avg;
            return avg;
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * Purge all old rssi values
     *
     * @param currentTime in millisec
     */
    synchronized private void refreshMeasurements(long currentTime) {
        ArrayList<RssiSample> rssiSampleUpdate = new ArrayList<>();

        //Remove old samples
        for (RssiSample sample : rssiSamples) {
            long age = currentTime - sample.timestamp;
            if (age < maxAge) {
                rssiSampleUpdate.add(sample);
            }
        }
        rssiSamples = rssiSampleUpdate;
    }

    /**
     * Calculates the moving average coefficient based on how old any measurement is.
     * The coefficient weighs the previous average against the measurement; it
     * decreases as the measurement gets older.
     *
     * @param currentTime triggers this new calculation
     * @param timestamp timestamp for the measurement
     * @return coeff for how old the value is
     */
    private double coeff(long timestamp, long currentTime) {
        //Falloff Calculation -> e^(-age/maxAge)
        return Math.exp(-1.0*(currentTime - timestamp)/maxAge);
    }

    @Override
    public double filter(double value) {
        addMeasurement((int)value);
        return calculateRssi(value);
    }

    /**
     * Rethrows any throwable without having to declare it.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
