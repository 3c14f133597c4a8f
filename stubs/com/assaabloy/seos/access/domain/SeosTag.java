// Stand-in for the credential access library (com.assaabloy.seos.access), which no registry serves:
// a BER-TLV tag (one or more bytes, held as an int), compared by value.
package com.assaabloy.seos.access.domain;

public final class SeosTag {
    private final int tag;

    public SeosTag(int tag) {
        this.tag = tag;
    }

    public int tag() {
        return tag;
    }

    /** The tag's bytes, most significant first. */
    public byte[] toBytes() {
        int size = 1;
        while (size < 4 && (tag >>> (8 * size)) != 0) {
            size++;
        }
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (tag >>> (8 * (size - 1 - i)));
        }
        return bytes;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SeosTag && ((SeosTag) other).tag == tag;
    }

    @Override
    public int hashCode() {
        return tag;
    }

    @Override
    public String toString() {
        return Integer.toHexString(tag);
    }
}
