/*
 * Checks the unsigned variable-length long codec, in which encoding, the predicted size and
 * decoding must agree for every value tried. Negative values, a number cut off mid-stream and a
 * number too long for a long must each fail.
 */
package app.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

public class NumberBytesTest {

    /**
     * Wraps the bytes in a stream so that readVarLong is driven the same way stream callers use
     * it.
     */
    private static long read(byte... bytes) throws IOException {
        return NumberBytes.readVarLong(new ByteArrayInputStream(bytes));
    }

    @Test
    public void smallAndLargeValuesRoundTrip() throws Exception {
        // 300 is binary 10_0101100, so the low seven bits 0x2C gain the continuation bit and
        // become 0xAC, and the remaining 2 follows as the last byte.
        assertArrayEquals(new byte[] {(byte) 0xAC, 0x02}, NumberBytes.toVarLongBytes(300));
        for (long value : new long[] {0, 127, 300, Long.MAX_VALUE}) {
            byte[] bytes = NumberBytes.toVarLongBytes(value);
            assertEquals(NumberBytes.varLongSize(value), bytes.length);
            assertEquals(value, read(bytes));
        }
        // Long.MAX_VALUE has 63 significant bits, and at seven bits per byte that needs ceil(63/7)
        // = 9 bytes.
        assertEquals(9, NumberBytes.varLongSize(Long.MAX_VALUE));
    }

    @Test
    public void negativeTruncatedAndOverlongInputFail() {
        assertThrows(ArithmeticException.class, () -> NumberBytes.toVarLongBytes(-1));
        // A single byte with its continuation bit set ends the stream before the number does,
        // which gives an IOException.
        assertThrows(IOException.class, () -> read((byte) 0x80));
        // Nine continuation bytes supply 63 bits, so the 1 in the tenth byte would land at bit 63,
        // beyond what a non-negative long holds.
        byte[] tenBytes = new byte[10];
        Arrays.fill(tenBytes, (byte) 0x80);
        tenBytes[9] = 1;
        assertThrows(ArithmeticException.class, () -> read(tenBytes));
    }
}
