// Stand-in for the credential access library (com.assaabloy.seos.access), which no registry serves:
// one BER-TLV object (tag and value bytes), compared by value.
package com.assaabloy.seos.access.domain;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class SeosObject {
    private final SeosTag seosTag;
    private final byte[] seosData;

    public SeosObject(SeosTag seosTag, byte[] seosData) {
        this.seosTag = seosTag;
        this.seosData = seosData == null ? new byte[0] : seosData.clone();
    }

    public SeosTag seosTag() {
        return seosTag;
    }

    /** The value bytes, without tag and length. */
    public byte[] seosData() {
        return seosData.clone();
    }

    /** Tag, DER length and value. */
    public byte[] tlvEncode() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] tag = seosTag.toBytes();
        out.write(tag, 0, tag.length);
        int length = seosData.length;
        if (length < 0x80) {
            out.write(length);
        } else if (length <= 0xFF) {
            out.write(0x81);
            out.write(length);
        } else {
            out.write(0x82);
            out.write(length >>> 8);
            out.write(length);
        }
        out.write(seosData, 0, length);
        return out.toByteArray();
    }

    @Override
    public boolean equals(Object other) {
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        SeosObject that = (SeosObject) other;
        return seosTag.equals(that.seosTag) && Arrays.equals(seosData, that.seosData);
    }

    @Override
    public int hashCode() {
        return 31 * seosTag.hashCode() + Arrays.hashCode(seosData);
    }
}
