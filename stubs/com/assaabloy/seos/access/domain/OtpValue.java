// Stand-in for the credential access library (com.assaabloy.seos.access), which no registry serves:
// a one-time password: one byte giving its number of digits, then the 4-byte truncated code (RFC 4226).
package com.assaabloy.seos.access.domain;

public class OtpValue extends SeosObject {
    public static final SeosTag TAG = new SeosTag(0xDF02);

    public OtpValue(byte[] value) {
        super(TAG, value);
        if (value.length != 5 || value[0] < 1 || value[0] > 9) {
            throw new IllegalArgumentException("Malformed OTP value");
        }
    }

    /** The code as decimal text of the given number of digits, with leading zeros. */
    public String formatted() {
        byte[] value = seosData();
        int digits = value[0];
        long code = ((value[1] & 0x7FL) << 24) | ((value[2] & 0xFFL) << 16) | ((value[3] & 0xFFL) << 8) | (value[4] & 0xFFL);
        long modulus = 1;
        for (int i = 0; i < digits; i++) {
            modulus *= 10;
        }
        return String.format("%0" + digits + "d", code % modulus);
    }
}
