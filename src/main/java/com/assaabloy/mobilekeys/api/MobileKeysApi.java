package com.assaabloy.mobilekeys.api;

import android.content.Context;

import app.codec.DefaultSecureStoreConfig;
import app.codec.KeyDataStore;
import app.codec.MobileKeysImpl;
import app.codec.ReaderConnectionControllerImpl;
import app.codec.SecureElementConnectionFactory;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.hce.NfcParameters;
import com.assaabloy.mobilekeys.api.network.NetworkReaderController;
import com.assaabloy.mobilekeys.api.tsm.Environment;

/**
 * The library's entry: initialize it once, then use its mobile keys and its reader connection controller.
 */
public final class MobileKeysApi {
    private static final MobileKeysApi INSTANCE = new MobileKeysApi();

    private MobileKeys mobileKeys;
    private ReaderConnectionController readerConnectionController;

    private MobileKeysApi() {
    }

    public static MobileKeysApi getInstance() {
        return INSTANCE;
    }

    /**
     * Creates the mobile keys on a software secure element and the reader connection controller of the scan
     * configuration.
     *
     * @param environment the app's own back-end environment, or null
     */
    public synchronized void initialize(Context context, ScanConfiguration scanConfiguration,
            NfcParameters nfcParameters, NetworkReaderController networkReaderController, Environment environment) {
        Context appContext = context.getApplicationContext();
        mobileKeys = new MobileKeysImpl(SecureElementConnectionFactory.create(), new KeyDataStore(),
                new DefaultSecureStoreConfig(appContext), environment);
        readerConnectionController = new ReaderConnectionControllerImpl(appContext, scanConfiguration,
                nfcParameters, networkReaderController);
    }

    public synchronized boolean isInitialized() {
        return mobileKeys != null;
    }

    /** @return the mobile keys, or null before {@link #initialize} */
    public synchronized MobileKeys getMobileKeys() {
        return mobileKeys;
    }

    /** @return the reader connection controller, or null before {@link #initialize} */
    public synchronized ReaderConnectionController getReaderConnectionController() {
        return readerConnectionController;
    }
}
