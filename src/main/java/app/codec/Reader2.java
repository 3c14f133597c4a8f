package app.codec;

/** Turns a segment index into a record. */
public interface Reader2 {

    ByteWriter readFrom(SegmentIndex index);
}
