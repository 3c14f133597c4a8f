package com.assaabloy.mobilekeys.api.ble;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Build;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.codec.DefaultSecureStoreConfig;
import app.codec.NfcSupport;
import app.codec.SecureStoreConfig;

/**
 * Detect when the device is held within proximity range of a reader,
 * and then trigger an opening.
 *
 * This trigger requires the device to be near the reader for 2000 milliseconds,
 * before it will trigger an opening.
 */
public class TapOpeningTrigger
        extends RangeBasedOpeningTrigger
{
    private static final Logger LOGGER =
            LoggerFactory.getLogger(TapOpeningTrigger.class);

    private static final int TIMEOUT = 2000;

    private final Context context;

    private SecureStoreConfig deviceHelper;

    private boolean hceCapable;
    private boolean nfcEnabled;
    private BroadcastReceiver receiver;
    private boolean nfcReceiverRegistered;


    /**
     * Create the default tap opening trigger.
     *
     * It requires the device to be near a reader for 2000 milliseconds,
     * before it will trigger an opening.
     *
     * @param context the current application context.
     */
    public TapOpeningTrigger(Context context) {
        super(TIMEOUT, OpeningType.PROXIMITY, true);
        this.context = context;
    }


    @Override
    public OpeningTriggerAction onScanReceived(Reader reader) {
        // If the device has NFC and NFC is enabled
        // and reader is set to use NFC tap then return no opening.
        if (isNfcPreferredAndEnabled(reader)) {
            return OpeningTriggerAction.noOpening();
        }

        // If the reader has enhanced tap and the ble scanner is set to
        // scan as a peripheral then return no opening.
        if (reader.isEnhancedTapSupported()) {
            boolean scanAsPeripheral = getBleScanner().getScanConfiguration().bluetoothMode().peripheral;
            if (scanAsPeripheral) {
                return OpeningTriggerAction.noOpening();
            }
        }

        return super.onScanReceived(reader);
    }


    @Override
    public void onCreate() {
        SecureStoreConfig deviceHelper = getDeviceHelper();

        hceCapable = deviceHelper.hasHceFeature() && deviceHelper.hasNfcFeature();
        nfcEnabled = hceCapable ? deviceHelper.isNfcEnabled() : false;

        if (hceCapable) {
            receiver = new NfcReceiver();
            context.registerReceiver(receiver, new IntentFilter(
                NfcAdapter.ACTION_ADAPTER_STATE_CHANGED));
            nfcReceiverRegistered = true;
        }
    }


    @Override
    public void onDestroy() {
        if (nfcReceiverRegistered) {
            context.unregisterReceiver(receiver);
            nfcReceiverRegistered = false;
        }
    }


    protected SecureStoreConfig getDeviceHelper() {
        if (deviceHelper == null) {
            deviceHelper = new DefaultSecureStoreConfig(context);
        }
        return deviceHelper;
    }


    /**
     * Check if the reader prefers opening by NFC tap and NFC is enabled and available.
     */
    private boolean isNfcPreferredAndEnabled(Reader reader) {
        return hceCapable && nfcEnabled && reader.isNfcTapPreferred()
               && NfcSupport.isAvailable(context);
    }


    @Override
    protected boolean isInRange(Reader reader) {
        return reader.isInProximityRange();
    }


    private class NfcReceiver
            extends BroadcastReceiver
    {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (NfcAdapter.ACTION_ADAPTER_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(
                        NfcAdapter.EXTRA_ADAPTER_STATE,
                        NfcAdapter.STATE_OFF);

                if (state == NfcAdapter.STATE_OFF) {
                    nfcEnabled = false;
                }
                else if (state == NfcAdapter.STATE_ON) {
                    nfcEnabled = true;
                }
            }
        }
    }
}
