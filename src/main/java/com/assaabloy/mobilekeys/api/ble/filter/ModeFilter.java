package com.assaabloy.mobilekeys.api.ble.filter;

import android.util.SparseIntArray;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.codec.CharKeySource;
import app.codec.CharKeyStore;
import app.codec.CharKeyTable;
import app.codec.StringDecoder;

/**
 * Calculates the mode of the last RSSI values that ends up less than maxAge
 * milliseconds from the last insert.
 */
public class ModeFilter
        implements SignalFilter
{
    private final long maxAge;
    private final CircularArray<RssiSample> samples;


    public ModeFilter(int capacity, long maxAge) {
        this.maxAge = maxAge;
        samples = new CircularArray<RssiSample>(capacity);
    }


    /**
     * Calculate the mode of an array.
     *
     * The mode of a dataset is the value that occurs
     * most often, or -127 if there is no mode.
     */
    private int mode(Integer[] set) {
        SparseIntArray counts  = new SparseIntArray();
        int mostFrequent = -127;
        int maxCount = 1;

        for (int num : set) {
            int count = counts.get(num, Integer.MAX_VALUE);

            if (count != Integer.MAX_VALUE) {
                counts.put(num, ++count);

                if (count > maxCount) {
                    mostFrequent = num;
                    maxCount = count;
                }
            }
            else {
                counts.put(num, 1);
            }
        }

        return mostFrequent;
    }


    @Override
    public double filter(double rssi) {
        try {
            // Static no-argument method looked up by reflection; its result is used as the sample time
            Method method = Class.forName(StringDecoder.decodeWithTwoKeys("",
                    (char) (CharKeySource.key() ^ 0x13f10f78),
                    (char) (CharKeySource.key() ^ 0x13f10fcd)))
                    .getMethod(StringDecoder.decodeWithThreeKeys("",
                    (char) (CharKeyStore.key() ^ 0x4199d2a8),
                    (char) (CharKeyTable.key() ^ 0x6e682fc6),
                    (char) (CharKeyTable.key() ^ 0x6e682fe5)));
            Object result;
            try {
                result = method.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            long time = (Long) result;

            samples.add(new RssiSample((int) rssi, time));

            List<RssiSample> samples = this.samples.get();
            List<Integer> inAge = new ArrayList<Integer>();

            for (RssiSample sample : samples) {
                if (time - sample.timestamp < this.maxAge) {
                    inAge.add(sample.rssi);
                }
            }

            int mode = mode(inAge.toArray(new Integer[0]));

            if (mode != -127) {
                return mode;
            }

            return rssi;
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }


    /**
     * Rethrows any throwable without having to declare it.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
