/*
 * Checks that CrcEntry equality and hash follow the byte content. The natural order puts shorter
 * arrays first and then compares bytes as signed values.
 */
package app.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class CrcEntryTest {

    @Test
    public void entriesCompareByContentShorterFirstThenSignedBytes() {
        CrcEntry a = new CrcEntry(new byte[] {1, 2});
        assertEquals(a, new CrcEntry(new byte[] {1, 2}));
        assertEquals(a.hashCode(), new CrcEntry(new byte[] {1, 2}).hashCode());
        assertNotEquals(a, new CrcEntry(new byte[] {1, 3}));

        CrcEntry negative = new CrcEntry(new byte[] {(byte) 0x80, 0});
        CrcEntry shortest = new CrcEntry(new byte[] {9});
        List<CrcEntry> entries = new ArrayList<>(Arrays.asList(a, shortest, negative));
        Collections.sort(entries);
        // {9} comes first because it is shortest; of the two-byte entries, 0x80 is -128 as a
        // signed byte and sorts before 1.
        assertEquals(Arrays.asList(shortest, negative, a), entries);
        assertEquals(0, a.compareTo(new CrcEntry(new byte[] {1, 2})));
    }
}
