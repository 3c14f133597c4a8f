/*
 * Encrypts and decrypts byte arrays with the secret key taken from the supplied AbstractAesCodec,
 * fetching it anew on each call. Encryption uses CryptoUtil with a fresh random 16-byte IV, and
 * the IV travels with the ciphertext in EncryptedData. The returned key array is zero-filled after
 * a successful operation.
 */
package app.codec;

import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Secure storage implementation that encrypts with the secret key supplied by {@link AbstractAesCodec}.
 * Encryption is refused while that key is still the default key.
 */
public class LegacyKeyStorage extends CipherBase implements SecureStorage {
    
    private static final Logger log = LoggerFactory.getLogger(LegacyKeyStorage.class);

    /**
     * Queried on every encrypt and decrypt call rather than cached, so whatever key it returns at
     * that moment is used.
     */
    private final AbstractAesCodec keySource;

    public LegacyKeyStorage(AbstractAesCodec keySource) {
        this.keySource = keySource;
    }

    @Override
    public EncryptedData encrypt(byte[] data, String alias) throws ApiException {
        byte[] keyBytes = keySource.getSecretKey();

        // Compares contents, so a key equal to the default bytes is refused even if it is a
        // different array; decrypt has no such check.
        if (Arrays.equals(AbstractAesCodec.defaultKey, keyBytes)) {
            throw new SecurityException(StringDecoder.decode("", (char)(0x26bf2729 ^ CharKeyLookup.keyMaskD()), (char)(0x6e682fe5 ^ CharKeyTwo.keyMaskA())));
        }
        
        // The IV is returned in EncryptedData because decrypt must reuse it.
        byte[] iv = CryptoUtil.randomBytes(16);

        byte[] encrypted = CryptoUtil.encrypt(data, keyBytes, iv);
        
        Arrays.fill(keyBytes, (byte)0);

        return new EncryptedData(encrypted, iv, null);
    }

    @Override
    public byte[] decrypt(EncryptedData cipherParams) throws ApiException {
        try {
            byte[] keyBytes = keySource.getSecretKey();

            byte[] decrypted = CryptoUtil.decrypt(
                    cipherParams.getCipherText(),
                    keyBytes,
                    cipherParams.getIv()
            );
            
            Arrays.fill(keyBytes, (byte)0);

            return decrypted;
        } catch (Exception exception) {
            throw exception;
        }
    }

    @Override
    public String normalizeInput(String input) {
        return null;
    }

    @Override
    public void resetState() {
        // Nothing to reset.
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
