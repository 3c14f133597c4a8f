// Stand-in for the credential access library (com.assaabloy.seos.access), which no registry serves:
// the counter of a key's one-time passwords (big-endian value bytes).
package com.assaabloy.seos.access.domain;

public class OtpCounter extends SeosObject {
    public static final SeosTag TAG = new SeosTag(0xDF03);

    public OtpCounter(byte[] value) {
        super(TAG, value);
        if (value.length == 0 || value.length > 8) {
            throw new IllegalArgumentException("An OTP counter has 1 to 8 bytes, not " + value.length);
        }
    }

    public long counter() {
        long counter = 0;
        for (byte b : seosData()) {
            counter = (counter << 8) | (b & 0xFF);
        }
        return counter;
    }
}
