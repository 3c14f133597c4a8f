package app.codec;

import android.content.Context;
import android.nfc.NfcAdapter;

/**
 * NFC checks.
 */
public final class NfcSupport {
    private NfcSupport() {
    }

    /**
     * @return whether the device has an NFC adapter and it is on
     */
    public static boolean isAvailable(Context context) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        return adapter != null && adapter.isEnabled();
    }
}
