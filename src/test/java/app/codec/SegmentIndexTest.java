/*
 * Checks the bytes ByteStreamWriter produces for a StringEntry, for a block built from a
 * SegmentIndex, and for the index itself. The expected bytes are written with DataOutputStream:
 * each long as eight big-endian bytes, and each string as its UTF-8 byte length followed by those
 * bytes.
 */
package app.codec;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class SegmentIndexTest {

    @Test
    public void twoEntriesAndTheIndexWriteTheirLongsAndStrings() throws Exception {
        ByteArrayOutputStream actual = new ByteArrayOutputStream();
        ByteStreamWriter writer = new ByteStreamWriter(actual);
        new StringEntry(() -> 5, "hé").writeTo(writer);
        SegmentIndex index = new SegmentIndex(42, 1, 9, 0);
        index.setCursor(7);
        index.setLength(0x100005L);
        // The lambda receives the index and builds a "text"/"origin" block from it, and that block
        // is written next.
        index.writeTo(r -> r.createBlock("text", "origin")).writeTo(writer);
        // Writes the index fields with 99 between them. The four-long layout is spelled out in the
        // loop below.
        index.writeTo(writer, 99L);

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(expected);
        out.writeLong(5);
        // "hé" has two characters but takes 3 UTF-8 bytes, because é encodes as two.
        out.writeLong(3);
        out.write("hé".getBytes(StandardCharsets.UTF_8));
        out.writeLong(7);
        out.writeLong(4);
        out.write("text".getBytes(StandardCharsets.UTF_8));
        out.writeLong(6);
        out.write("origin".getBytes(StandardCharsets.UTF_8));
        // slot 9 is ORed over level 1, only the low 20 bits of the length go out
        for (long value : new long[] {9, 42, 99, 5}) {
            out.writeLong(value);
        }
        assertArrayEquals(expected.toByteArray(), actual.toByteArray());
    }
}
