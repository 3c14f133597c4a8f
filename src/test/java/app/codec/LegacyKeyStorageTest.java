/*
 * Tests LegacyKeyStorage, which encrypts values under an alias with the key from an
 * AbstractAesCodec and decrypts them again. Each result has a fresh 16-byte IV and ciphertext 16
 * bytes longer than the value. Changed ciphertext or a different key makes decrypt throw
 * ApiException with DATA_STORAGE_DECRYPTION_FAILED. Results stored as strings in every
 * CipherResult encoding also decrypt through decryptBytes.
 */
package app.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class LegacyKeyStorageTest {

    /** A key source as an app hands it in: a fixed key, a fresh copy each time. */
    private static final class FixedKeyCodec extends AbstractAesCodec {
        private final byte[] key;

        FixedKeyCodec(byte[] key) {
            this.key = key;
        }

        @Override
        public byte[] getSecretKey() {
            return key.clone();
        }

        @Override
        public void clearKeys() {
        }
    }

    /**
     * The key is the 16 ASCII bytes of the string.
     */
    private final LegacyKeyStorage storage = new LegacyKeyStorage(new FixedKeyCodec("0123456789abcdef".getBytes(StandardCharsets.US_ASCII)));

    @Test
    public void twoValuesUnderTwoAliasesDecryptBack() {
        byte[] first = "first stored value".getBytes(StandardCharsets.UTF_8);
        byte[] second = new byte[100];
        Arrays.fill(second, (byte) 0x5a);

        EncryptedData one = storage.encrypt(first, "one");
        EncryptedData two = storage.encrypt(second, "two");

        assertEquals(16, one.getIv().length);
        // Two calls must not reuse an IV.
        assertFalse(Arrays.equals(one.getIv(), two.getIv()));
        // 18 bytes of value give 34 bytes of ciphertext: exactly 16 more, not padding to the next
        // block boundary.
        assertEquals(first.length + 16, one.getCipherText().length);
        assertArrayEquals(first, storage.decrypt(one));
        assertArrayEquals(second, storage.decrypt(two));
    }

    @Test
    public void changedCipherTextOrOtherKeyFailsDecryption() {
        EncryptedData stored = storage.encrypt("value".getBytes(StandardCharsets.UTF_8), "one");
        byte[] changed = stored.getCipherText().clone();
        // Flipping a single bit must make decryption fail rather than return altered data.
        changed[0] ^= 1;

        assertDecryptionFails(storage, new EncryptedData(changed, stored.getIv(), null));
        // A storage built on a different key must refuse data that it did not encrypt.
        assertDecryptionFails(new LegacyKeyStorage(new FixedKeyCodec(new byte[16])), stored);
    }

    private static void assertDecryptionFails(LegacyKeyStorage storage, EncryptedData data) {
        try {
            storage.decrypt(data);
            fail();
        } catch (ApiException e) {
            assertEquals(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e.getCode());
        }
    }

    @Test
    public void valueStoredAsStringsDecryptsThroughTheChunkCipher() {
        byte[] value = "one-time value".getBytes(StandardCharsets.UTF_8);
        CipherResult encrypted = storage.doEncrypt(value, "one");

        for (CipherResult.Encoding encoding : CipherResult.Encoding.values()) {
            // Rebuilds the result from the encoded ciphertext and IV under the same alias; every
            // encoding must decrypt back to the original value.
            CipherResult stored = new CipherResult(encrypted.encodeCipherText(encoding), encoding, encrypted.encodeIv(encoding), encoding, "one");
            assertArrayEquals(value, storage.decryptBytes(stored));
        }
    }
}
