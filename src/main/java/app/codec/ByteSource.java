package app.codec;

/** Gives the offset that a record copies once. */
public interface ByteSource {

    int getOffset();
}
