/*
 * Maps ints onto the code range 0x0800..0xFFFF. offsetOf and toCode convert between codes and
 * zero-based offsets, and contains accepts that same range, surrogate codes included.
 */
package app.codec;

public final class SurrogateMath extends CharRange {

    @Override
    public int size() {
        return RANGE_SIZE;
    }

    @Override
    public int offsetOf(int code) {
        // There is no range check here, so a code below 0x0800 gives a negative offset.
        return code - RANGE_START;
    }

    @Override
    public int toCode(int raw) {
        // floorMod yields 0..0xF7FF, so the result always lies in 0x0800..0xFFFF, the range
        // that contains accepts.
        return floorMod(raw, RANGE_SIZE) + RANGE_START;
    }

    @Override
    public boolean contains(int code) {
        return code >= RANGE_START && code < SUPPLEMENTARY_START;
    }

    /**
     * Java's % keeps the sign of the dividend, so a negative remainder is shifted up by b. For
     * example, a = -1 gives -1 + 0xF800 = 0xF7FF, and toCode(-1) returns 0xFFFF.
     */
    private static int floorMod(int a, int b) {
        int rem = a % b;
        return (rem < 0) ? rem + b : rem;
    }
    private static final int RANGE_SIZE = 0xf800;
    private static final int RANGE_START    = 0x0800;
    private static final int SUPPLEMENTARY_START = 0x10000;public static int state = 69;
 public static int expected = 0;
 public static int one = 1;
 public static int modulus = 2;public static int two() { return 2; }
 public static int twelve() { return 12; } }
