/*
 * Tests CharTable as a digest that takes input through update and doFinal with short offsets and
 * lengths. It also checks that refused algorithm requests to CharTable or TlvCodec throw
 * ApduException with reason 3.
 */
package app.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

public class CharTableTest {

    @Test
    public void sha256DigestsWhatWasWrittenAndTheLastRange() {
        CharTable table = CharTable.getInstance(CharTable.ALG_SHA256, false);
        byte[] abc = "abc".getBytes(StandardCharsets.US_ASCII);
        byte[] out = new byte[32];
        // The digest covers both calls: one byte goes in through update and two through doFinal.
        // The result must equal the standard SHA-256 of "abc", and doFinal returns the 32 bytes it
        // wrote.
        table.update(abc, (short) 0, (short) 1);
        assertEquals(32, table.doFinal(abc, (short) 1, (short) 2, out, (short) 0));
        assertArrayEquals(Hex.decode("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad"), out);
    }

    @Test
    public void aSetFlagOrAnUnknownTagThrowsNoSuchAlgorithm() {
        // Tag 1 with the flag set is refused, and tags 9 and 0x0E are refused with the flag clear;
        // all four cases share reason 3.
        assertEquals(3, assertThrows(ApduException.class, () -> CharTable.getInstance((byte) 1, true)).getReason());
        assertEquals(3, assertThrows(ApduException.class, () -> CharTable.getInstance((byte) 9, false)).getReason());
        assertEquals(3, assertThrows(ApduException.class, () -> TlvCodec.getInstance((byte) 0x12, true)).getReason());
        assertEquals(3, assertThrows(ApduException.class, () -> TlvCodec.getInstance((byte) 0x0E, false)).getReason());
    }
}
