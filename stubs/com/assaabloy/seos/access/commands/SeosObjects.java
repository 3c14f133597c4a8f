// Stand-in for the credential access library (com.assaabloy.seos.access), which no registry serves:
// the objects that GET DATA reads from the credential, each with its tag and its domain type.
package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.domain.DataObject;
import com.assaabloy.seos.access.domain.EndpointParameters;
import com.assaabloy.seos.access.domain.OtpCounter;
import com.assaabloy.seos.access.domain.OtpValue;
import com.assaabloy.seos.access.domain.SeosObject;
import com.assaabloy.seos.access.domain.SeosTag;

public abstract class SeosObjects {
    public static final SeosObjects ENDPOINT_PARAMETERS = new SeosObjects(EndpointParameters.TAG) {
        @Override
        SeosObject create(byte[] value) {
            return new EndpointParameters(value);
        }
    };
    public static final SeosObjects OTP_VALUE = new SeosObjects(OtpValue.TAG) {
        @Override
        SeosObject create(byte[] value) {
            return new OtpValue(value);
        }
    };
    public static final SeosObjects OTP_COUNTER_VALUE = new SeosObjects(OtpCounter.TAG) {
        @Override
        SeosObject create(byte[] value) {
            return new OtpCounter(value);
        }
    };

    private final SeosTag tag;

    private SeosObjects(SeosTag tag) {
        this.tag = tag;
    }

    /** The data object stored under the given tag. */
    public static SeosObjects dataObject(SeosTag tag) {
        return new SeosObjects(tag) {
            @Override
            SeosObject create(byte[] value) {
                return new DataObject(tag, value);
            }
        };
    }

    public SeosTag tag() {
        return tag;
    }

    abstract SeosObject create(byte[] value);
}
