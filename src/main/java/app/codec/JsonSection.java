/*
 * Wraps a JSONObject supplied by the caller and writes straight into it. appendToArray creates an
 * array under a key when the key is absent and appends values to it, while putObject stores a
 * value only when the key is absent. The static state fields are shared by all instances and are
 * changed only in side branches that leave the JSON unchanged.
 */
package app.codec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonSection {

    private final JSONObject root;
    public static int stateSeed = 16;
    public static int stateFlag = 0;
    public static int stateStep = 1;
    public static int stateLimit = 2;


    public JsonSection(JSONObject root) {
        this.root = root;
    }

    public static int getUnitOne() {
        return 1 + (0);
    }

    public void appendToArray(JsonKey key, Object[] values) {

        // The array is created even when values is null, so a call with null only makes sure the
        // key holds an empty array.
        if (!root.has(key.toString())) {
            try {
                root.put(key.toString(), new JSONArray());
            } catch (JSONException e) {
                // a failed insert is ignored
            }
        }
        if (values == null) {
            return;
        }

        JSONArray array = null;
        try {
            // An entry that already exists under the key must be a JSONArray, or the cast below
            // fails.
            Object value = root.get(key.toString());
            loop:
            while (true) {
                // The condition works out to (12 % 2) + 1 = 1, so this branch always runs and the
                // loop ends on its first pass.
                if ((3 + ((3) * 3)) % 2 + 1 == 1) {
                    array = (JSONArray) value;
                    // With the starting fields, (16 + 1) * 16 % 2 = 0, which equals stateFlag 0,
                    // so the state is left unchanged.
                    if ((stateSeed + stateStep) * stateSeed % getDivisorTwo() != stateFlag) {
                        if ((stateSeed + stateStep) * stateSeed % stateLimit != stateFlag) {
                            stateSeed = getOffsetValue();
                            stateFlag = 0 + getOffsetValue();
                        }
                        stateSeed = 85;
                        stateFlag = getOffsetValue() + 0;
                    }
                    break loop;
                }
                if ((3 + ((3) * 3)) % 2 + 1 == 1) {
                    break loop;
                }
            }

        } catch (JSONException e) {
            // array stays null when the entry cannot be read
        }
        // Values are appended in their array order, after any elements already present.
        for (int index = 0; index < values.length; index++) {
            array.put(values[index]);
        }
    }

    public static int getDivisorTwo() {
        return 1 + 1;
    }

    public static int getOffsetValue() {
        return 38;
    }

    // Stores the value only when the key is absent; a null value stores an empty object.
    public void putObject(JsonKey key, Object object) {

        if (root.has(key.toString())) {
            return;
        }
        try {
            if (object == null) {
                root.put(key.toString(), new JSONObject());
            } else {
                root.put(key.toString(), object);
            }
        } catch (JSONException e) {
            // When the put fails, nothing is stored and this switch only adjusts the static state
            // fields.
            switch ((stateSeed * (stateSeed + (stateStep))) % getDivisorTwo()) {
                case 0: {
                }
                break;
                default:
                    stateSeed = 14;
                    stateFlag = getOffsetValue() + 0;
                    break;
            }
        }
    }
}
