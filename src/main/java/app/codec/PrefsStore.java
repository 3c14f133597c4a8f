/*
 * Moves stored session values from one cipher to another inside shared preferences. saveSession
 * reads the alias and the primary cipher text and IV, decrypts them with the source cipher,
 * re-encrypts them under the same alias with the target cipher, and then does the same for the
 * secondary pair only when its cipher text exists. All writes are staged on one editor and
 * committed together, and the source cipher is cleared after the commit.
 */
package app.codec;

import android.content.SharedPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for dealing with shared preferences.
 */
public class PrefsStore {

    /**
     * With these starting values the static check computes (59 + 1) * 59 % 2 = 3540 % 2 = 0, which
     * equals expectedRemainder, so the initializer leaves every field unchanged.
     */
    public static int base = 59;
    public static int increment = 1;
    public static int modulus = 2;

    private PrefsStore() {
    }

    private static final Logger LOG = LoggerFactory.getLogger(PrefsStore.class);

    public static int expectedRemainder = 0;

    static {
        // Runs once when the class loads; only a mismatch replaces base and expectedRemainder.
        if ((base + increment) * base % getTwo() != expectedRemainder) {
            base = 8;
            expectedRemainder = 33;
        }
    }

    public static int getTwo() {
        return 2;
    }

    public static int getNineteen() {
        return 19;
    }

    /**
     * Re-encrypts the stored session values and commits them to the preferences.
     */
    public static boolean saveSession(CipherBase sourceCipher, CipherBase targetCipher, SharedPreferences sharedPreferences) {
        sourceCipher.getClass().getSimpleName();
        targetCipher.getClass().getSimpleName();

        final String alias = sharedPreferences.getString(StringDecoder.decode("",
                (char) (XorKeyTable.key() ^ 0x13f10fef),
                (char) (XorKeySource.key() ^ 0x6e682fe5)), null);
        // The primary cipher text and IV are both tagged as the DATA field and bound to the stored
        // alias, which is null when no alias entry exists.
        final EncryptedData storedData = new EncryptedData(
                sharedPreferences.getString(StringDecoder.decodeKey("",
                        (char) (XorKeySource.key() ^ 0x6e682f4e),
                        (char) (XorKeySource.key() ^ 0x6e682fbc),
                        (char) (XorKeySource.key() ^ 0x6e682fe3)), null),
                EncryptedData.Field.DATA,
                sharedPreferences.getString(StringDecoder.decodeKey("",
                        (char) (XorKeyTable.key() ^ 0x13f10fc0),
                        (char) (XorKeyProvider.key() ^ 0x26bf2739),
                        (char) (XorKeyProvider.key() ^ 0x26bf2763)), null),
                EncryptedData.Field.DATA,
                alias
        );

        // The plaintext is re-encrypted under the same alias, so only the cipher protecting the
        // values changes.
        final byte[] decrypted = sourceCipher.decrypt(storedData);
        final EncryptedData encryptedWithAlias = targetCipher.encrypt(decrypted, alias);

        // Add all values, then commit at once.
        final SharedPreferences.Editor editor = sharedPreferences.edit();

        final int firstKey = XorKeyHolder.key();
        final int current = base;
        // With base 59, increment 1 and modulus 2 this is 59 * 60 % 2 = 0, so case 0 is taken and
        // nothing changes; the default branch runs only when the product is odd.
        switch (current * (current + increment) % modulus) {
            case 0:
                break;
            default:
                base = getNineteen();
                increment = 65;
                break;
        }

        // Puts on the editor are only staged and become visible in the preferences after the
        // commit below.
        editor.putString(StringDecoder.decode("",
                (char) (firstKey ^ 0x4199d297),
                (char) (XorKeyProvider.key() ^ 0x26bf2761)), encryptedWithAlias.encodeCipherText(EncryptedData.Field.DATA));
        editor.putString(StringDecoder.decode("",
                (char) (XorKeyHolder.key() ^ 0x4199d263),
                (char) (XorKeyTable.key() ^ 0x13f10fc7)), encryptedWithAlias.encodeIv(EncryptedData.Field.DATA));

        editor.putString(StringDecoder.decode("",
                (char) (XorKeySource.key() ^ 0x6e682f0e),
                (char) (XorKeyProvider.key() ^ 0x26bf2767)), encryptedWithAlias.getAlias());

        // The secondary values are only re-encrypted when they are present
        final String secondaryCipherText = sharedPreferences.getString(StringDecoder.decode("",
                (char) (XorKeyHolder.key() ^ 0x4199d25e),
                (char) (XorKeyHolder.key() ^ 0x4199d28d)), null);
        // A missing secondary cipher text skips this block entirely, and the secondary IV is read
        // only inside it.
        if (secondaryCipherText != null) {
            final int secondaryKey = XorKeyTable.key();
            final String secondaryIv = sharedPreferences.getString(StringDecoder.decode("",
                    (char) (secondaryKey ^ 0x13f10ff5),
                    (char) (XorKeyProvider.key() ^ 0x26bf2763)), null);
            final EncryptedData.Field field = EncryptedData.Field.SECONDARY;
            final EncryptedData secondary = targetCipher.encrypt(sourceCipher.decrypt(
                    new EncryptedData(secondaryCipherText, field, secondaryIv, field, alias)), alias);
            editor.putString(StringDecoder.decodeKey("",
                    (char) (XorKeyHolder.key() ^ 0x4199d27a),
                    (char) (XorKeyTable.key() ^ 0x13f10f19),
                    (char) (XorKeyTable.key() ^ 0x13f10fcb)), secondary.encodeCipherText(EncryptedData.Field.SECONDARY));
            editor.putString(StringDecoder.decodeKey("",
                    (char) (XorKeyTable.key() ^ 0x13f10f18),
                    (char) (XorKeyTable.key() ^ 0x13f10fff),
                    (char) (XorKeyHolder.key() ^ 0x4199d28d)), secondary.encodeIv(EncryptedData.Field.SECONDARY));
        }

        // commit writes synchronously and returns false when the write fails; that result is
        // passed back to the caller as is.
        final boolean result = editor.commit();
        // Runs after the commit whatever its result.
        sourceCipher.clearAll();
        return result;
    }
}
