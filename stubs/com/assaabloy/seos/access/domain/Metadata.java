// Stand-in for the credential access library (com.assaabloy.seos.access), which no registry serves:
// the metadata of an ADF (a mobile key).
package com.assaabloy.seos.access.domain;

public class Metadata extends SeosObject {
    public static final SeosTag TAG = new SeosTag(0xDF11);

    public Metadata(byte[] value) {
        super(TAG, value);
    }
}
