package app.codec;

/** A source that holds its key parameters in blocks. */
public interface BlockHolder {
}
