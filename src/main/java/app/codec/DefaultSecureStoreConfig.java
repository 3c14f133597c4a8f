/*
 * Answers SecureStoreConfig queries through the given Context, asking Android again on each call.
 */
package app.codec;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Reads the device's NFC and card emulation features from Android.
 */
public class DefaultSecureStoreConfig implements SecureStoreConfig {
    private final Context context;

    public DefaultSecureStoreConfig(Context context) {
        this.context = context;
    }

    @Override
    public boolean hasHceFeature() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION);
    }

    @Override
    public boolean hasNfcFeature() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
    }

    @Override
    public boolean isNfcEnabled() {
        // Unlike hasNfcFeature, this is false when the adapter exists but NFC is switched off,
        // since NfcSupport also checks isEnabled.
        return NfcSupport.isAvailable(context);
    }
}
