/*
 * Encrypts and decrypts byte arrays with symmetric keys held in one shared KeyStore, with one key
 * per slot alias. encrypt and rotateKey turn the caller's alias into a slot name through
 * Slot.resolve. getKey fetches the key for that name, or generates one on first use. runCipher
 * then streams the bytes through a fresh Cipher in chunks. The IV chosen at encryption travels in
 * EncryptedData with the alias, and decrypt needs both back to rebuild the cipher; failures
 * surface as ApiException with a code per operation.
 */
package app.codec

import android.annotation.TargetApi
import android.content.SharedPreferences
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import app.codec.KeySlots.Slot
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableKeyException
import javax.crypto.Cipher
import javax.crypto.CipherOutputStream
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import kotlin.io.copyTo
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * prefs is touched only by clearAll; key material lives in the keystore, not in the preferences.
 */
@TargetApi(Build.VERSION_CODES.M)
open class DataStorageCrypto(private val prefs: SharedPreferences) : CipherBase() {

    private val logger: Logger = LoggerFactory.getLogger(DataStorageCrypto::class.java)

    // Devices matched by a check use their own stream buffer size; all others use the default.
    private val chunks = listOf(
        CheckChunk(check = {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.N && listOf<String>(Build.MANUFACTURER, Build.BRAND).any {
                // equals with true compares ignoring case, and any() means either the manufacturer
                // or the brand matching is enough.
                it.equals(
                    u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450("",
                        (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10fd2).toChar(),
                        (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf2761).toChar()),
                    true)
            }
        }, size = 2048),
    )
    /**
     * The first chunk whose check passes sets the copy buffer. With the single entry, a device
     * below SDK N whose manufacturer or brand matches gets 2048 bytes, and every other device gets
     * 16384. The value is computed once per instance, at construction.
     */
    private val chunkSize = chunks.firstOrNull { it.check.invoke() }?.size ?: 16384

    /**
     * Encrypts data using the current key.
     * @param data the data to encrypt
     * @return the cipherText together with the alias and iv
     */
    override fun encrypt(data: ByteArray, alias: String): EncryptedData {
        return try {
            // Slot.resolve maps the caller's alias onto a Slot, with DEFAULT as the fallback
            // argument. The resolved name, not the raw alias, is stored in the result, so decrypt
            // later looks up the same key.
            val resolvedAlias = Slot.resolve(alias, Slot.DEFAULT).name
            encryptWithKey(data, getKey(resolvedAlias), resolvedAlias)
        } catch (e: Exception) {
            // Any failure ends up under this one code, including the RuntimeException from
            // encryptWithKey and keystore errors from getKey.
            throw ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e)
        }
    }

    /**
     * Decrypts data using the alias and iv provided in the [EncryptedData] object.
     * @param data the encrypted data and the meta data required to decode it.
     * @return the decrypted data as a byte array.
     * @throws ApiException if the data cannot be decrypted
     */
    override fun decrypt(data: EncryptedData): ByteArray {
        return try {
            // data.alias is used as stored, without resolving. If no key exists under it, getKey
            // generates a new one, which cannot recover bytes encrypted under the lost key.
            decryptWithKey(data.cipherText, getKey(data.alias), data.iv)
        } catch (e: Exception) {
            throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
        }
    }

    override fun isFallbackEnabled(): Boolean = false

    override fun rotateKey(alias: String?): String {
        return try {
            // Deleting first makes the following getKey call generateKey, so the slot gets a
            // brand-new key and anything encrypted under the old one becomes unreadable. The
            // resolved slot name is returned for use in later encrypt calls.
            val newAlias = Slot.resolve(alias, Slot.DEFAULT).toSlot().name
            deleteKey(newAlias)
            getKey(newAlias)
            newAlias
        } catch (e: Exception) {
            throw ApiException(InternalErrorCode.INTERNAL_ERROR, e)
        }
    }

    override fun clearAll() {
        try {
            // Every Slot value is cleared whether or not it has a key, since deleteKey skips
            // absent aliases.
            Slot.values().forEach { deleteKey(it.name) }
            // commit writes synchronously, so the entry is gone by the time clearAll returns.
            prefs.edit().remove(
                u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐѐ0450ѐ04500450("",
                    (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10f0e).toChar(),
                    (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682fcd).toChar(),
                    (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf2763).toChar())
            ).commit()
        } catch (e: Exception) {
            throw ApiException(InternalErrorCode.INTERNAL_ERROR, e)
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun encryptWithKey(data: ByteArray, key: Key, alias: String): EncryptedData {
        return try {
            // init is given no IV, so the cipher sets one up itself; cipher.iv, read after init,
            // is what must travel with the ciphertext for decryption.
            val cipher = newCipher()
            cipher.init(Cipher.ENCRYPT_MODE, key)
            EncryptedData(runCipher(cipher, data), cipher.iv, alias)
        } catch(e: InvalidKeyException) {
            // InvalidKeyException is caught ahead of its superclass GeneralSecurityException, so
            // it alone gets a message naming the alias, key algorithm, format and encoded length.
            // Fixed text replaces the length when key.encoded is null.
            throw RuntimeException(
                u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450("",
                    (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf27e0).toChar(),
                    (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d28b).toChar()) + alias +
                u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐѐ0450ѐ04500450("",
                    (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10f80).toChar(),
                    (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682f1d).toChar(),
                    (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10fcb).toChar()) + key.algorithm +
                u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐѐ0450ѐ04500450("",
                    (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682f47).toChar(),
                    (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d25c).toChar(),
                    (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf2760).toChar()) + key.format
                + u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450("",
                    (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682f5a).toChar(),
                    (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d28d).toChar())
                + u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐѐ0450ѐ04500450("",
                    (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10f9c).toChar(),
                    (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf2706).toChar(),
                    (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf2764).toChar())
                + (key.encoded?.size?.toString() ?: u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450("",
                    (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d2c3).toChar(),
                    (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682fe2).toChar())), e)
        } catch(e: GeneralSecurityException) {
            // Other crypto and stream errors are rethrown unchecked; encrypt converts all of them
            // into ApiException.
            throw RuntimeException(e)
        } catch(e: IOException) {
            throw RuntimeException(e)
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun decryptWithKey(cipherText: ByteArray, key: Key, iv: ByteArray): ByteArray {
        return try {
            val cipher = newCipher()
            // The IV must be the one recorded by encryptWithKey; a different IV does not restore
            // the original bytes.
            cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(iv))
            runCipher(cipher, cipherText)
        } catch (e: GeneralSecurityException) {
            throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
        } catch (e: IOException) {
            throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
        }
    }

    @Throws(IOException::class)
    private fun runCipher(cipher: Cipher, input: ByteArray): ByteArray {
        var os: CipherOutputStream? = null
        try {
            val bytesIn = ByteArrayInputStream(input)
            val baos = ByteArrayOutputStream()
            os = CipherOutputStream(baos, cipher)
            // copyTo feeds the cipher chunkSize bytes at a time, and the cipher writes output into
            // baos as each block completes.
            bytesIn.copyTo(os, bufferSize = chunkSize)
            bytesIn.close()
            // Closing the CipherOutputStream finishes the cipher and writes its final block;
            // reading baos before this would miss that tail.
            os.close()
            // Clearing os marks success, so the finally block does not close the stream a second
            // time.
            os = null
            return baos.toByteArray()
        } finally {
            // Only reached with a stream still open when the copy failed.
            if (os != null) {
                try {
                    // Errors from this close are ignored, so the exception from the failed copy is
                    // the one that propagates.
                    os.close()
                } catch (e: IOException) {
                }
            }
        }
    }

    @Throws(
        UnrecoverableKeyException::class,
        NoSuchAlgorithmException::class,
        KeyStoreException::class,
        NoSuchProviderException::class,
        InvalidAlgorithmParameterException::class
    )
    open fun getKey(alias: String): Key {
        // The key is read with no password. A missing entry, or an alias the store does not list,
        // leads to generating a key under that alias, so getKey never returns null.
        val key = keyStore.getKey(alias, null)
        return if(key == null || !keyStore.containsAlias(alias)) generateKey(alias) else key
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Throws(NoSuchProviderException::class, NoSuchAlgorithmException::class, InvalidAlgorithmParameterException::class)
    open fun generateKey(alias: String): Key {
        // With KeyGenParameterSpec, the Android keystore saves the generated key under the spec's
        // alias, which is how later getKey calls find it.
        val keyGenerator = KeyGenerator.getInstance(
            u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐѐ0450ѐ04500450("",
                (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d286).toChar(),
                (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682f10).toChar(),
                (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf2765).toChar()),
            u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450("",
                (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d21b).toChar(),
                (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d28d).toChar()))

        // The key may both encrypt and decrypt, needs no user authentication and is KEY_SIZE bits
        // long. The keystore does not enforce randomized encryption for it.
        val specBuilder = KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(
                u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐѐ0450ѐ04500450("",
                    (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d2e9).toChar(),
                    (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf27d9).toChar(),
                    (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682fe7).toChar()))
            .setEncryptionPaddings(
                u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐѐ0450ѐ04500450("",
                    (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf273a).toChar(),
                    (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf275c).toChar(),
                    (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d28e).toChar()))
            .setUserAuthenticationRequired(false)
            .setRandomizedEncryptionRequired(false)
            .setKeySize(KEY_SIZE)

        // The generator must be initialized with the built spec before generateKey, or it has no
        // alias or parameters to use.
        keyGenerator.init(specBuilder.build())
        return keyGenerator.generateKey()
    }

    open fun hasKey(alias: String): Boolean {
        return try {
            keyStore.containsAlias(alias)
        } catch(e: KeyStoreException) {
            // A keystore error is reported as absent, which turns deleteKey into a no-op for that
            // alias.
            false
        }
    }

    open fun deleteKey(alias: String) {
        try {
            // Checking first keeps deleting an absent alias silent. Keystore errors during
            // deletion are swallowed as well, so callers cannot tell whether a key was removed.
            if(hasKey(alias)) {
                keyStore.deleteEntry(alias)
            }
        } catch(e: KeyStoreException) {
        }
    }

    @Throws(NoSuchPaddingException::class, NoSuchAlgorithmException::class)
    open fun newCipher(): Cipher {
        return Cipher.getInstance(
            u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐѐ0450ѐ04500450("",
                (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d20e).toChar(),
                (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682f69).toChar(),
                (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d288).toChar()))
    }

    /**
     * check runs once per instance when chunkSize is computed; size is the copy buffer in bytes.
     */
    data class CheckChunk(val check: () -> Boolean, val size: Int)

    companion object {
        private val SPARE_LABEL = u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450("",
            (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d222).toChar(),
            (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf2763).toChar())

        private val SPARE_KEY = u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐѐ0450ѐ04500450("",
            (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf2753).toChar(),
            (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d202).toChar(),
            (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d28a).toChar())

        /**
         * Key length in bits, passed to the spec.
         */
        private const val KEY_SIZE = 128

        /**
         * One KeyStore is shared by every instance. lazy creates it on the first key access, and
         * if creation throws, the next access tries again.
         */
        private val keyStore: KeyStore by lazy { createKeyStore() }

        private fun createKeyStore(): KeyStore {
            return try {
                KeyStore.getInstance(
                    u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐѐ0450ѐ04500450("",
                        (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf274d).toChar(),
                        (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10f85).toChar(),
                        (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10fc8).toChar())
                ).apply {
                    // load(null) initializes the store before any lookup; this keystore type takes
                    // no input stream or password.
                    load(null)
                }
            } catch (e: Exception) {
                // Any failure here reports the decryption code, even when the first access came
                // from encrypting.
                throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
            }
        }
    }
}
