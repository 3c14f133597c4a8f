package com.assaabloy.mobilekeys.api.ble;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Opens a reader once it has stayed in range for a set time.
 */
public abstract class RangeBasedOpeningTrigger extends OpeningTrigger {
    private final long timeout;
    private final OpeningType openingType;
    private final boolean oncePerVisit;
    private final Map<String, Long> inRangeSince = new HashMap<>();
    private final Set<String> opened = new HashSet<>();

    /**
     * @param timeout how long, in milliseconds, a reader must stay in range before it is opened
     * @param openingType the opening type of the openings this trigger makes
     * @param oncePerVisit true to open a reader once until it leaves range, false to open it again after each timeout
     */
    protected RangeBasedOpeningTrigger(long timeout, OpeningType openingType, boolean oncePerVisit) {
        this.timeout = timeout;
        this.openingType = openingType;
        this.oncePerVisit = oncePerVisit;
    }

    @Override
    public OpeningTriggerAction onScanReceived(Reader reader) {
        String address = reader.getAddress();
        if (!isInRange(reader)) {
            inRangeSince.remove(address);
            opened.remove(address);
            return OpeningTriggerAction.noOpening();
        }
        long now = SystemClock.elapsedRealtime();
        Long since = inRangeSince.get(address);
        if (since == null) {
            inRangeSince.put(address, now);
            return OpeningTriggerAction.noOpening();
        }
        if (now - since < timeout || opened.contains(address)) {
            return OpeningTriggerAction.noOpening();
        }
        if (oncePerVisit) {
            opened.add(address);
        } else {
            inRangeSince.put(address, now);
        }
        return OpeningTriggerAction.open(reader, openingType);
    }

    /**
     * @return whether the reader is close enough for this trigger
     */
    protected abstract boolean isInRange(Reader reader);
}
