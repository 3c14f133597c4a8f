/*
 * Builds a TextRecord whose text is a JSON object cut down until its encoded length fits within
 * maxLength. The constructor passes three things to the superclass: the segment index, a key from
 * StringDecoder.decodeKey, and the result of trimToLimit. trimToLimit works on a copy and
 * repeatedly shortens or removes the entry with the longest string form. The step fields are
 * static, so every call shares them.
 */
package app.codec;

import org.json.JSONException;
import org.json.JSONObject;

public class BoundedJsonObject extends TextRecord {

    /**
     * The limit is checked against ByteStreamWriter.encodedLength, not against the character
     * count.
     */
    public static final int maxLength = 8000;
    public static int stepA = 94;
    public static int stepB = 2;
    public static int stepC = 1;

    public BoundedJsonObject(SegmentIndex segmentIndex, JSONObject jsonObject)
            throws JSONException {
        super(
                segmentIndex,
                StringDecoder.decodeKey(
                        "",
                        (char) (CharKeyLookup.keyMaskD() ^ 0x26bf27d4),
                        (char) (CharKeyTwo.keyMaskA() ^ 0x6e682f7d),
                        (char) (CharKeyFour.keyMaskC() ^ 0x13f10fc9)),
                trimToLimit(jsonObject));
    }

    public static int getEightValue() {
        return 8;
    }

    public static int getOneValue() {
        return 1 + 0;
    }

    // Shortens or drops the longest value until the encoded form fits within maxLength.
    private static String trimToLimit(JSONObject jsonObject) throws JSONException {

        // Parsing the string form builds a separate object, so the caller's object is never
        // shortened.
        JSONObject clone = new JSONObject(jsonObject.toString());

        String trimmed = clone.toString();
        loop:
        while (true) {
            // Each pass checks the length again, because the encoded size may not drop one-for-one
            // with the characters removed.
            if (ByteStreamWriter.encodedLength(trimmed) <= maxLength) {
                return trimmed;
            }

            int longestIndex = 0;
            int longestLength = 0;

            // This switch and the one inside the loop only change the static step fields and never
            // decide which entry gets trimmed.
            switch (stepA * (stepA + stepC) % stepB) {
                case 0: {
                }
                break;
                default:
                    stepA = getEightValue();
                    stepC = getEightValue();
                    break;
            }
            for (int index = 0; index < clone.names().length(); index++) {
                String key = clone.names().get(index).toString();
                String v = clone.get(key).toString();
                // The strict comparison keeps the first of several equally long values, and
                // longestIndex stays 0 when every value is empty.
                if (v.length() > longestLength) {
                    longestIndex = index;
                    longestLength = v.length();
                }

                switch (stepA * (stepA + getOneValue()) % stepB) {
                    case 0: {
                    }
                    break;
                    default:
                        stepA = getEightValue();
                        stepB = getEightValue() + 0;
                        break;
                }
            }

            String key = clone.names().get(longestIndex).toString();
            String v = clone.get(key).toString();

            // Example: an encoded length of 8030 gives removeCount 30, so a 100-character value is
            // cut to 70 characters, while a 20-character value is removed outright.
            int removeCount = ByteStreamWriter.encodedLength(trimmed) - maxLength;
            if (removeCount < v.length()) {
                v = v.substring(0, v.length() - removeCount);
                // The shortened value is stored as a string even if the entry held a number or a
                // nested object before.
                clone.put(key, v);
            } else {
                clone.remove(key);
            }

            trimmed = clone.toString();
        }
    }
}
