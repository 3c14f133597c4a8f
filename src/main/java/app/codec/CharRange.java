package app.codec;

/** A range of character codes: its size, the offset of a code in it, and back. */
public abstract class CharRange {

    public CharRange() {
    }

    public abstract int size();

    public abstract int offsetOf(int code);

    public abstract int toCode(int raw);

    public abstract boolean contains(int code);
}
