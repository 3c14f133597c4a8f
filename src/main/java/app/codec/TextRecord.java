package app.codec;

import java.io.IOException;

/** A labelled text placed at the cursor of a segment index. */
public class TextRecord extends ByteWriter {

    private final String label;
    private final String text;

    public TextRecord(SegmentIndex index, String label, String text) {
        super(() -> (int) index.getCursor());
        this.label = label;
        this.text = text;
    }

    /** Writes the offset, then the label and the text. */
    @Override
    public void writeTo(ByteStreamWriter writer) throws IOException {
        super.writeTo(writer);
        writer.writeString(label);
        writer.writeString(text);
    }
}
