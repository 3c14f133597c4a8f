package app.codec;

/** Turns a segment index into a record. */
public interface SegmentReader {

    ByteWriter readFrom(SegmentIndex index);
}
