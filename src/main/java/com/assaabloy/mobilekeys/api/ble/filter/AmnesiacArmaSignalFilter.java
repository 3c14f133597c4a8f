package com.assaabloy.mobilekeys.api.ble.filter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.codec.CharKeyLookup;
import app.codec.CharKeySource;
import app.codec.StringDecoder;

/**
 * Resets the filter if the time since last RSSI measurement is at least the memory span time.
 */
public class AmnesiacArmaSignalFilter
        extends ArmaSignalFilter
{
    public static final long SIGNAL_FILTER_RESET_TIME = 2000;


    private final long mMemorySpan;
    private long mLastEventTime;


    public AmnesiacArmaSignalFilter(long memorySpan) {
        mMemorySpan = memorySpan;
    }


    public AmnesiacArmaSignalFilter(double initialValue, long memorySpan) {
        super(initialValue);

        mMemorySpan = memorySpan;
    }


    @Override
    public double filter(double rssi) {
        try {
            // Static no-argument method looked up by reflection; its result is used as the event time
            Method method = Class.forName(StringDecoder.decodeWithTwoKeys("",
                    (char) (CharKeySource.key() ^ 0x13f10f4d),
                    (char) (CharKeySource.key() ^ 0x13f10fce)))
                    .getMethod(StringDecoder.decodeWithTwoKeys("",
                    (char) (CharKeySource.key() ^ 0x13f10f80),
                    (char) (CharKeyLookup.key() ^ 0x26bf2763)));
            Object result;
            try {
                result = method.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            long time = (Long) result;
            long timeSinceLast = time - mLastEventTime;

            if (timeSinceLast >= mMemorySpan) {
                set(rssi);
            }
            else {
                rssi = super.filter(rssi);
            }

            mLastEventTime = time;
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
