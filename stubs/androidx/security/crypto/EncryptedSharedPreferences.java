// Stands in for androidx.security.crypto.EncryptedSharedPreferences (androidx.security:security-crypto): plain SharedPreferences of the file, as the host has no Android KeyStore.
package androidx.security.crypto;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Opens the preferences file that values are moved to; here its keys and values are stored as given.
 */
public final class EncryptedSharedPreferences {

    public enum PrefKeyEncryptionScheme {
        AES256_SIV
    }

    public enum PrefValueEncryptionScheme {
        AES256_GCM
    }

    private EncryptedSharedPreferences() {
    }

    public static SharedPreferences create(Context context, String fileName, MasterKey masterKey,
            PrefKeyEncryptionScheme keyScheme, PrefValueEncryptionScheme valueScheme)
            throws GeneralSecurityException, IOException {
        if (masterKey == null) {
            throw new GeneralSecurityException("no master key for " + fileName);
        }
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }
}
