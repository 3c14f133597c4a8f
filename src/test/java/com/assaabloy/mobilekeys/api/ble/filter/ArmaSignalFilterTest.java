/*
 * Each call moves the filtered value a tenth of the way to the input: -60 then -50 gives -59, a
 * set(-80) then -60 gives -78, and a start of -70 then -60 gives -69.
 */
package com.assaabloy.mobilekeys.api.ble.filter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ArmaSignalFilterTest {
    @Test
    public void movesATenthOfTheWayTowardsEachValue() {
        ArmaSignalFilter filter = new ArmaSignalFilter();
        assertEquals(-60, filter.filter(-60), 1e-9);
        assertEquals(-59, filter.filter(-50), 1e-9);
        filter.set(-80);
        assertEquals(-78, filter.filter(-60), 1e-9);
        assertEquals(-69, new ArmaSignalFilter(-70).filter(-60), 1e-9);
    }
}
