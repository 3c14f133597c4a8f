/*
 * Writes a string entry: writeTo emits the base offset and then the text, with a static check
 * between them that changes only shared static fields.
 */
package app.codec;

import java.io.IOException;

public class StringEntry extends ByteWriter{

	private final String text;
	
	public StringEntry(EntryFinder finder, String string) {
		super(finder);
		this.text = string;
	}

	// state of the control-flow check
	public static int seed = 0x25;
	
	public static int step = 0x1;
	
	public static int modulus = 0x2;
	
	/* (non-Javadoc)
	 * @see app.codec.ByteWriter#writeTo(app.codec.ByteStreamWriter)
	 */
	@Override
	public void writeTo(ByteStreamWriter writer) throws IOException {
		writer.writeLong(getOffset());
		// With the initial values, (37 + 1) * 37 = 1406 is even, so the branch is skipped; the
		// written bytes never depend on it.
		if((seed + step) * seed % modulus != zeroValue()){
			seed = 73;
			step = seventyEight();
		}
		writer.writeString(text);
	}
	
	public static int zeroValue() {
		return 0;
	}
	
	public static int seventyEight() {
		return 78;
	}
	
}
