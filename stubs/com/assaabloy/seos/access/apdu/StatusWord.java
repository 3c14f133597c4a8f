// Stand-in for the credential access library (com.assaabloy.seos.access), which no registry serves:
// an ISO 7816-4 status word (SW1 SW2), compared by value.
package com.assaabloy.seos.access.apdu;

import java.util.Locale;

public final class StatusWord {
    public static final StatusWord NO_ERROR = new StatusWord("NO_ERROR", 0x9000);
    public static final StatusWord BYTES_REMAINING = new StatusWord("BYTES_REMAINING", 0x6100);
    public static final StatusWord WRONG_LENGTH = new StatusWord("WRONG_LENGTH", 0x6700);
    public static final StatusWord FILE_NOT_FOUND = new StatusWord("FILE_NOT_FOUND", 0x6A82);
    public static final StatusWord UNKNOWN = new StatusWord("UNKNOWN", 0x6F00);

    private static final StatusWord[] KNOWN = {NO_ERROR, BYTES_REMAINING, WRONG_LENGTH, FILE_NOT_FOUND, UNKNOWN};

    private final String name;
    private final int value;

    private StatusWord(String name, int value) {
        this.name = name;
        this.value = value;
    }

    /** The status word of SW1 SW2; 61xx keeps its count of remaining bytes in SW2. */
    public static StatusWord of(byte sw1, byte sw2) {
        int value = ((sw1 & 0xFF) << 8) | (sw2 & 0xFF);
        for (StatusWord known : KNOWN) {
            if (known.value == value) {
                return known;
            }
        }
        return new StatusWord((sw1 & 0xFF) == 0x61 ? BYTES_REMAINING.name : UNKNOWN.name, value);
    }

    public int sw1() {
        return value >>> 8;
    }

    public int sw2() {
        return value & 0xFF;
    }

    public byte[] toBytes() {
        return new byte[] {(byte) (value >>> 8), (byte) value};
    }

    public String toHexString() {
        return String.format(Locale.ROOT, "%04X", value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StatusWord && ((StatusWord) other).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return "StatusWord[" + name + "]";
    }
}
