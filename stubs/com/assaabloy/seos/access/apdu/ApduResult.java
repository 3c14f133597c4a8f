// Stand-in for the credential access library (com.assaabloy.seos.access), which no registry serves:
// a response APDU, body followed by SW1 SW2.
package com.assaabloy.seos.access.apdu;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.util.Arrays;

public class ApduResult {
    private final byte[] bytes;

    public ApduResult(byte[] bodyAndSw) {
        if (bodyAndSw == null || bodyAndSw.length < 2) {
            throw new IllegalArgumentException("A response needs at least SW1 SW2");
        }
        this.bytes = bodyAndSw.clone();
    }

    public boolean hasData() {
        return bytes.length > 2;
    }

    /** The body without the status word. */
    public byte[] data() {
        return Arrays.copyOf(bytes, bytes.length - 2);
    }

    public StatusWord status() {
        return StatusWord.of(bytes[bytes.length - 2], bytes[bytes.length - 1]);
    }

    /** Body and status word. */
    public byte[] toBytes() {
        return bytes.clone();
    }

    public String toHexString() {
        return HexUtils.toHex(bytes);
    }
}
