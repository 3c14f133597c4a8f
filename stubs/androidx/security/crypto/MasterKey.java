// Stands in for androidx.security.crypto.MasterKey (androidx.security:security-crypto): names the key that encrypted preferences use; the host has no Android KeyStore to hold it.
package androidx.security.crypto;

import android.content.Context;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * The key under an alias that encrypted preferences are bound to.
 */
public final class MasterKey {

    public enum KeyScheme {
        AES256_GCM
    }

    private final String keyAlias;
    private final KeyScheme keyScheme;

    private MasterKey(String keyAlias, KeyScheme keyScheme) {
        this.keyAlias = keyAlias;
        this.keyScheme = keyScheme;
    }

    public static final class Builder {

        private final String keyAlias;
        private KeyScheme keyScheme;

        public Builder(Context context, String keyAlias) {
            this.keyAlias = keyAlias;
        }

        public Builder setKeyScheme(KeyScheme keyScheme) {
            this.keyScheme = keyScheme;
            return this;
        }

        public MasterKey build() throws GeneralSecurityException, IOException {
            if (keyScheme == null) {
                throw new IllegalArgumentException("no key scheme set for " + keyAlias);
            }
            return new MasterKey(keyAlias, keyScheme);
        }
    }
}
