package app.codec;

/** Gives the offset of a string entry. */
public interface EntryFinder extends ByteSource {
}
