// Stand-in for the credential access library (com.assaabloy.seos.access), which no registry serves:
// reads BER-TLV objects one after another; an Oid for tag 06, null at the end.
package com.assaabloy.seos.access.domain;

import java.io.EOFException;
import java.io.IOException;

public class SeosInputStream {
    private final byte[] bytes;
    private int position;

    public SeosInputStream(byte[] bytes) {
        this.bytes = bytes == null ? new byte[0] : bytes;
    }

    /** The next object, or null when no bytes are left. Throws IOException on a cut-off object. */
    public SeosObject readObject() throws IOException {
        if (position >= bytes.length) {
            return null;
        }
        int tag = next();
        if ((tag & 0x1F) == 0x1F) {
            int part;
            do {
                part = next();
                tag = (tag << 8) | part;
            } while ((part & 0x80) != 0);
        }
        int length = next();
        if (length == 0x81) {
            length = next();
        } else if (length == 0x82) {
            length = (next() << 8) | next();
        } else if (length > 0x80) {
            throw new IOException("Unsupported length form " + Integer.toHexString(length));
        }
        if (position + length > bytes.length) {
            throw new EOFException("Object of " + length + " bytes runs past the end");
        }
        byte[] value = new byte[length];
        System.arraycopy(bytes, position, value, 0, length);
        position += length;
        SeosTag seosTag = new SeosTag(tag);
        return Oid.TAG.equals(seosTag) ? new Oid(value) : new SeosObject(seosTag, value);
    }

    private int next() throws IOException {
        if (position >= bytes.length) {
            throw new EOFException("TLV cut off");
        }
        return bytes[position++] & 0xFF;
    }
}
