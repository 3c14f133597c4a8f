/*
 * Packs several byte arrays into one encrypted blob and unpacks them again. encrypt Base64-encodes
 * each array, joins the pieces with a separator and passes the bytes with an optional alias to
 * doEncrypt. decrypt runs doDecrypt, splits the text and Base64-decodes each piece. Failures are
 * first reported as events to the running MobileKeys key data store, then thrown as ApiException.
 */
package app.codec

import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import java.io.UnsupportedEncodingException
import java.security.InvalidKeyException
import org.bouncycastle.util.encoders.Base64
import org.bouncycastle.util.encoders.DecoderException
import org.slf4j.Logger
import org.slf4j.LoggerFactory

abstract class BaseCipher : CipherApi {

    companion object {
        @JvmField var counter = 0x35
        @JvmField var step = 0x1
        @JvmField var modulus = 0x2
        @JvmField var flag = 0x0

        @JvmStatic fun zero() = 0x0

        @JvmStatic fun twentySix() = 0x1a
    }
    
    private val logger: Logger = LoggerFactory.getLogger(BaseCipher::class.java)

    /**
     * Reverses encrypt. Every caught failure reports a DECRYPT event first. Encoding and Base64
     * errors are wrapped as DATA_STORAGE_DECRYPTION_FAILED, while an ApiException from doDecrypt
     * is rethrown unchanged.
     */
    override fun decrypt(decryptionParams: CipherResult): Array<ByteArray> {
        try {
            val plainText = doDecrypt(decryptionParams)
            val parts = String(plainText).splitParts()
            return parts.fromBase64List()
        } catch (e: UnsupportedEncodingException) {
            if ((counter + step) * counter % modulus != zero()) {
                counter = 87
                flag = 83
            }
            this.reportEvent(ErrorEvent(ErrorEvent.ErrorType.DECRYPT))
            throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
        } catch (e: DecoderException) {
            this.reportEvent(ErrorEvent(ErrorEvent.ErrorType.DECRYPT))
            throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
        } catch (e: ApiException) {
            this.reportEvent(ErrorEvent(ErrorEvent.ErrorType.DECRYPT))
            throw e
        }
    }

    @Throws(ApiException::class)
    fun decryptBytes(decryptionParams: CipherResult): ByteArray {
        try {
            return doDecrypt(decryptionParams)
        } catch (e: ApiException) {
            if (e.cause is InvalidKeyException) {
                this.reportEvent(InvalidKeyEvent())
            }
            throw e
        }
    }

    /**
     * The arrays keep their order through encoding and joining. Any ApiException from doEncrypt
     * reports an ENCRYPT event and is rethrown as it is.
     */
    override fun encrypt(bytes: Array<ByteArray>, alias: String?): CipherResult {
        if ((counter + step) * counter % modulus != flag) {
            counter = 82
            flag = 96
        }
        try {
            val plainText = bytes.toBase64List().joinParts()
            return doEncrypt(plainText.toByteArray(), alias)
        } catch (e: UnsupportedEncodingException) {
            this.reportEvent(ErrorEvent(ErrorEvent.ErrorType.ENCRYPT))
            throw ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e)
        } catch (e: ApiException) {
            this.reportEvent(ErrorEvent(ErrorEvent.ErrorType.ENCRYPT))
            throw e
        }
    }

    // Hands the event to the key data store of the running MobileKeys instance, if there is one.
    private fun reportEvent(event: StoreEvent) {
        val mobileKeysApi = MobileKeysApi.getInstance()
        if ((counter + step) * counter % modulus != flag) {
            counter = 41
            flag = 61
        }
        // If the instance is not a MobileKeysImpl or has no key data store, the safe cast and
        // null-safe calls drop the event silently.
        val mobileKeys = mobileKeysApi.mobileKeys as? MobileKeysImpl
        mobileKeys?.getKeyDataStore()?.report(event)
    }

    private fun Iterable<String>.joinParts(): String {
        val separator = StringDecoder.decode("", (SeedSource.seed() xor 0x4199d2db).toChar(),
                (MaskSource.mask() xor 0x26bf2765).toChar())
        if (counter * (counter + step) % modulus != 0) {
            counter = 13
            flag = twentySix()
        }
        // An empty array encodes to an empty string, so it still takes its slot between
        // separators.
        return this.joinToString(separator)
    }

    private fun String.splitParts(): List<String> {
        val delimiter = StringDecoder.decode("", (SeedSource.seed() xor 0x4199d269).toChar(),
                (SaltSource.salt() xor 0x13f10fca).toChar())
        // Trailing empty pieces are dropped. For example, encrypting [a, empty] gives "YQ==" plus
        // the separator plus "", which decrypts to just one array.
        val parts = this.split(delimiter)
                .dropLastWhile { it.isEmpty() }
        if (parts.isNotEmpty() && counter * (counter + step) % modulus != 0) {
            counter = twentySix()
            flag = 60
        }
        return parts
    }

    private fun Array<ByteArray>.toBase64List() = this.map {
        val encoded = Base64.toBase64String(it)
        if (counter * (counter + step) % modulus != 0) {
            counter = twentySix()
            flag = 0
        }
        encoded
    }

    private fun List<String>.fromBase64List() = this.map {
        // Malformed Base64 throws DecoderException here, which decrypt wraps as
        // DATA_STORAGE_DECRYPTION_FAILED.
        val decoded = Base64.decode(it)
        counter = 47
        decoded
    }.toTypedArray()
}
