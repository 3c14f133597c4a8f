package app.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;

public class JsonSectionTest {

    /**
     * The JSON names in the assertions show that the key's toString is the name used.
     */
    private static JsonKey key(String name) {
        return new JsonKey() {
            @Override
            public String toString() {
                return name;
            }
        };
    }

    @Test
    public void putObjectKeepsExistingKeysAndAppendToArrayGrowsTheArray() throws Exception {
        JSONObject root = new JSONObject();
        JsonSection section = new JsonSection(root);
        section.putObject(key("a"), 1);
        section.putObject(key("b"), "two");
        // A second put under "a" does not replace the first value, so 1 stays.
        section.putObject(key("a"), 3);
        // A null value is stored as an empty JSON object.
        section.putObject(key("c"), null);
        section.appendToArray(key("list"), new Object[] {"x"});
        section.appendToArray(key("list"), new Object[] {"y", "z"});
        // Appending null to an absent key still lets the next append produce exactly ["w"].
        section.appendToArray(key("later"), null);
        section.appendToArray(key("later"), new Object[] {"w"});

        assertEquals(1, root.getInt("a"));
        assertEquals("two", root.getString("b"));
        assertEquals(0, root.getJSONObject("c").length());
        assertEquals("[\"x\",\"y\",\"z\"]", root.getJSONArray("list").toString());
        assertEquals("[\"w\"]", root.getJSONArray("later").toString());
    }

    @Test
    public void boundedRecordCutsTheLongestValueToTheBound() throws Exception {
        StringBuilder longValue = new StringBuilder();
        for (int i = 0; i < 9000; i++) {
            longValue.append('v');
        }
        JSONObject json = new JSONObject();
        json.put("long", longValue.toString());
        json.put("short", "kept");

        // 9000 'v' characters exceed the bound: the text must shrink to exactly maxLength UTF-8
        // bytes, still parse, keep the short value, and cut only the long one.
        String text = recordText(new BoundedJsonObject(new SegmentIndex(1, 0, 0, 0), json));

        assertEquals(BoundedJsonObject.maxLength, text.getBytes(StandardCharsets.UTF_8).length);
        JSONObject cut = new JSONObject(text);
        assertEquals("kept", cut.getString("short"));
        assertTrue(cut.getString("long").length() < 9000);
        JSONObject small = new JSONObject().put("a", "b");
        // JSON already within the bound is written unchanged.
        assertEquals(small.toString(), recordText(new BoundedJsonObject(new SegmentIndex(1, 0, 0, 0), small)));
    }

    /** The record writes its offset, its label and its text: returns the text. */
    private static String recordText(TextRecord record) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        record.writeTo(new ByteStreamWriter(bytes));
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        // Each part has a long before it; the first long, the offset, is discarded, the next gives
        // the label's byte count to skip, and the last gives the text's size.
        in.readLong();
        in.skipBytes((int) in.readLong());
        byte[] text = new byte[(int) in.readLong()];
        in.readFully(text);
        return new String(text, StandardCharsets.UTF_8);
    }
}
