package com.assaabloy.mobilekeys.api.hce;

import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;

/**
 * The library's host card emulation service, declared in its manifest and turned on and off by the
 * reader connection controller. The APDU exchange with the credential is not part of this library's files:
 * it gives no answer, so a reader sees no card.
 */
public class HceService extends HostApduService {
    @Override
    public byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {
        return null;
    }

    @Override
    public void onDeactivated(int reason) {
    }
}
