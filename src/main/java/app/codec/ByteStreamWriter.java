package app.codec;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Writes records to a byte stream: longs as eight bytes, strings as their byte count then their UTF-8 bytes. */
public class ByteStreamWriter {

    private final DataOutputStream out;

    public ByteStreamWriter(OutputStream out) {
        this.out = new DataOutputStream(out);
    }

    /** The number of UTF-8 bytes that writeString puts out for the text, after the count. */
    public static int encodedLength(String text) {
        return text.getBytes(StandardCharsets.UTF_8).length;
    }

    public void writeLong(long value) throws IOException {
        out.writeLong(value);
    }

    public void writeString(String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.writeLong(bytes.length);
        out.write(bytes);
    }
}
