package com.assaabloy.mobilekeys.api.network;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;

/**
 * Started by Android for an NFC tag that names a network reader: while network openings via NFC are enabled,
 * it opens that reader through the library's reader connection controller, then closes.
 */
public class NfcTagNetworkReaderActivity extends Activity {
    private static volatile boolean enabled;

    public static void setEnabled(boolean enabled) {
        NfcTagNetworkReaderActivity.enabled = enabled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri reader = getIntent().getData();
        ReaderConnectionController controller = MobileKeysApi.getInstance().getReaderConnectionController();
        if (enabled && reader != null && controller != null) {
            controller.openNetworkReader(reader.toString());
        }
        finish();
    }
}
