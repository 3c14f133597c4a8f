/*
 * Smooths RSSI readings by keeping timestamped samples, dropping any at least maxAge old, sorting
 * the rest and averaging them with the ends trimmed. filter stores each value with a time taken
 * from a static method found by reflection, then calculateRssi has refreshMeasurements prune and
 * sort the list before it averages. The sample list is the state shared by these steps, and each
 * refresh replaces it with a new list.
 */
package com.assaabloy.mobilekeys.api.ble.filter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;

import app.codec.CharKeyLookup;
import app.codec.CharKeySource;
import app.codec.CharKeyStore;
import app.codec.CharKeyTable;
import app.codec.StringDecoder;

public class RunningAverageFilter implements SignalFilter {

    /**
     * Between an add and the next refresh the newest sample sits at the end; after a refresh the
     * list is pruned and sorted.
     */
    private ArrayList<RssiSample> mRssiSamples = new ArrayList<>();
    private final long maxAge;
    public RunningAverageFilter(long maxAge) {
        this.maxAge = maxAge;
    }

    private void addMeasurement(Integer rssi) {
        try {
            // Static no-argument method looked up by reflection; its result is used as the sample time
            Method method = Class.forName(StringDecoder.decodeWithTwoKeys("",
                    (char) (CharKeyTable.key() ^ 0x6e682f11),
                    (char) (CharKeyTable.key() ^ 0x6e682fe6)))
                    .getMethod(StringDecoder.decodeWithThreeKeys("",
                    (char) (CharKeySource.key() ^ 0x13f10f91),
                    (char) (CharKeyTable.key() ^ 0x6e682f62),
                    (char) (CharKeySource.key() ^ 0x13f10fce)));
            Object result;
            try {
                result = method.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                // Unwrapping the cause lets the invoked method's own exception reach the caller
                // through rethrowUnchecked.
                throw e.getCause();
            }
            RssiSample newRssi = new RssiSample(rssi, (Long) result);
            mRssiSamples.add(newRssi);
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    private double calculateRssi() {
        double avg = 0;

        int first = 0;
        int last;

        refreshMeasurements();
        last = mRssiSamples.size() - 1;

        // With more than two samples, size/10 + 1 entries are cut from each end: 5 samples keep
        // indices 1 to 3, and 20 samples keep indices 3 to 16.
        if (mRssiSamples.size() > 2) {
            int diff = (mRssiSamples.size() / 10);
            first = 0 + (diff + 1);
            last -= (diff + 1);
        }

        for (int i = first; i <= last; i++) {
            avg += mRssiSamples.get(i).rssi;
        }

        // If no sample survives the refresh, this is 0.0 divided by 0, which gives NaN.
        avg /= ((last-first) +1);
        return avg;
    }


    synchronized private void refreshMeasurements() {
        try {
            ArrayList<RssiSample> rssiSamples = new ArrayList<>();

            //Remove old samples
            for (RssiSample sample : mRssiSamples) {
                // The time is read again for each sample, so each age is measured against a fresh
                // reading.
                Method method = Class.forName(StringDecoder.decodeWithTwoKeys("",
                        (char) (CharKeyLookup.key() ^ 0x26bf274d),
                        (char) (CharKeySource.key() ^ 0x13f10fcd)))
                        .getMethod(StringDecoder.decodeWithThreeKeys("",
                        (char) (CharKeyLookup.key() ^ 0x26bf279a),
                        (char) (CharKeySource.key() ^ 0x13f10fc5),
                        (char) (CharKeyStore.key() ^ 0x4199d28f)));
                Object result;
                try {
                    result = method.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                long absoluteTime = (Long) result;
                long age = absoluteTime - sample.timestamp;

                // A sample exactly maxAge old is dropped.
                if (age < maxAge) {
                    rssiSamples.add(sample);
                }
            }

            //Sort samples for min and max
            mRssiSamples = rssiSamples;
            Collections.sort(mRssiSamples);
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    @Override
    public double filter(double value) {

        // The int cast drops the fraction, so -60.7 is stored as -60.
        addMeasurement((int)value);
        return calculateRssi();
    }

    /**
     * Rethrows any throwable without having to declare it.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so a checked throwable escapes without being
        // declared.
        throw (T) thrown;
    }

}
