// Stand-in for the credential access library (com.assaabloy.seos.access), which no registry serves:
// the parameters of the credential's endpoint.
package com.assaabloy.seos.access.domain;

public class EndpointParameters extends SeosObject {
    public static final SeosTag TAG = new SeosTag(0xDF01);

    public EndpointParameters(byte[] value) {
        super(TAG, value);
    }
}
