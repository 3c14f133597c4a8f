package com.assaabloy.mobilekeys.api.hce;

import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;

import app.codec.ChannelListener;
import app.codec.ReaderApduChannel;

import com.assaabloy.mobilekeys.api.MobileKeysApi;

/**
 * The library's host card emulation service, declared in its manifest and turned on and off by the
 * reader connection controller. Each contact with a reader gets a {@link ReaderApduChannel} over the library's
 * mobile keys, opened on the first APDU and closed when the reader goes away; the channel answers every APDU.
 */
public class HceService extends HostApduService implements ChannelListener {
    private ReaderApduChannel channel;

    @Override
    public byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {
        if (channel == null) {
            ReaderApduChannel opened = new ReaderApduChannel(MobileKeysApi.getInstance().getMobileKeys(), this);
            opened.activate();
            channel = opened;
        }
        return channel.transmit(commandApdu);
    }

    @Override
    public void onDeactivated(int reason) {
        if (channel != null) {
            channel.close();
            channel = null;
        }
    }
}
