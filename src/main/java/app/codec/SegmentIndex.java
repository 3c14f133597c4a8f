/*
 * Holds one index segment's page id, level, slot, page offset, a mutable cursor and length, and a
 * list of ByteWriter entries. Level and slot are packed into one header at construction, and
 * writeTo emits that header, the page id, a caller-given value and the length.
 */
package app.codec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SegmentIndex {
    private final long packedHeader;
    private final int pageId;
    private final int level;
    private final int slot;
    private final long pageOffset;
    private long cursor;
    private long length;
    private List<ByteWriter> entries = new ArrayList<>();

    public SegmentIndex(int pageId, int level, int slot, long pageOffset) {
        this.pageId = pageId;
        this.level = level;
        this.slot  = slot;
        this.pageOffset = pageOffset;
        // level in the upper bits, slot in the lowest three bits
        this.packedHeader = ((long) level << 3) | slot;
        this.length = 1;
    }

    public long getPageOffset() {
        return pageOffset;
    }

    public long getCursor() {
        return cursor;
    }

    public void setCursor(long value) {
        cursor = value;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long value) {
        this.length = value;
    }

    /**
     * Returns the live list, so callers' changes alter this index and its hash code.
     */
    public List<ByteWriter> getEntries() {
        return entries;
    }

    public void setEntries(List<ByteWriter> list) {
        this.entries = list;
    }

    public ByteWriter createBlock(String text, String origin) {
        return new TextRecord(this, text, origin);
    }

    public ByteWriter writeTo(SegmentReader r) {
        return r.readFrom(this);
    }

    public void writeTo(ByteStreamWriter o, long t) throws IOException {
        // Four longs go out in this fixed order; for example, a length of 0x123456 is written as
        // 0x23456.
        o.writeLong(packedHeader);
        o.writeLong(pageId);
        o.writeLong(t);
        // only the low 20 bits of the length are written
        o.writeLong(length & 0xFFFFFL);
    }

    @Override
    public int hashCode() {
        int r = 7;
        r = 31 * r + pageId;
        r = 31 * r + level;
        r = 31 * r + slot;
        r = 31 * r + (int) packedHeader;
        r = 31 * r + (int)(packedHeader >>> 32);
        Iterator<ByteWriter> iterator = entries.iterator();
        while (iterator.hasNext()) {
            ByteWriter e = iterator.next();
            r = 31 * r + e.hashCode();
        }
        return r;
    }
}
