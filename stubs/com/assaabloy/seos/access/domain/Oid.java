// Stand-in for the credential access library (com.assaabloy.seos.access), which no registry serves:
// an object identifier (tag 06) holding its DER value bytes.
package com.assaabloy.seos.access.domain;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class Oid extends SeosObject {
    public static final SeosTag TAG = new SeosTag(0x06);

    public Oid(byte[] value) {
        super(TAG, value);
    }

    /** The dotted form, such as 1.3.6.1. */
    @Override
    public String toString() {
        return ASN1ObjectIdentifier.getInstance(tlvEncode()).getId();
    }
}
