/*
 * Migrates a payload kept in a private SharedPreferences file: migrate checks two stored keys,
 * decrypts the stored payload with the CipherBase from createStorage, zero-pads it to bufferSize
 * bytes, re-encrypts it and writes ciphertext and IV back. The preference file name and every key
 * are decoded at runtime by StringDecoder. Counters in the companion are shared by all instances
 * and are changed by init, currentLimit, migrate and createStorage.
 */
package app.codec

import android.content.Context
import android.content.SharedPreferences
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class LegacyPrefsStore(context: Context) : StateStore {
    companion object {
        @JvmField
        val nameA: String = StringDecoder.decode("", (CharKeyStore.keyMaskB().code xor 0x4199d22e).toChar(), (CharKeyLookup.keyMaskD().code xor 0x26bf276c).toChar())
        @JvmField
        val nameB: String = StringDecoder.decodeKey("", (CharKeyLookup.keyMaskD().code xor 0x26bf27b4).toChar(), (CharKeyStore.keyMaskB().code xor 0x4199d23c).toChar(), (CharKeyTwo.keyMaskA().code xor 0x6e682fe3).toChar())
        @JvmField
        val nameC: String = StringDecoder.decodeKey("", (CharKeyTwo.keyMaskA().code xor 0x6e682f96).toChar(), (CharKeyStore.keyMaskB().code xor 0x4199d24c).toChar(), (CharKeyStore.keyMaskB().code xor 0x4199d289).toChar())

        /**
         * Target payload length in bytes: shorter payloads are padded to it, and payloads of this
         * length or longer are left alone.
         */
        private const val bufferSize = 32767

        private var bufferTracker = 9
        private var bufferStep = 1
        private val bufferBaseModulo = 2
        private var bufferState = 0

        init {
            if (bufferTracker * (bufferTracker + bufferStep) % bufferBaseModulo != 0) {
                bufferTracker = 46
                bufferStep = 51
            }
        }

        /**
         * Returns bufferSize whichever way the counter check goes.
         */
        fun currentLimit(): Int {
            val limit = bufferSize
            if ((bufferTracker + bufferStep) * bufferTracker % bufferBaseModulo != 0) {
                bufferTracker = 45
                bufferStep = 45
            }
            return limit
        }
    }

    private val appContext = context
    private val logger: Logger = LoggerFactory.getLogger(LegacyPrefsStore::class.java)
    /**
     * The file name is decoded once per instance, and MODE_PRIVATE keeps the file to this app.
     */
    private val prefs: SharedPreferences =
        appContext.getSharedPreferences(StringDecoder.decode("", (CharKeyTwo.keyMaskA().code xor 0x6e682f30).toChar(), (CharKeyFour.keyMaskC().code xor 0x13f10fca).toChar()), Context.MODE_PRIVATE)

    /**
     * Returns NOT_NEEDED unless the first key holds a value, the second key is absent and the
     * decrypted payload is shorter than bufferSize.
     */
    override fun migrate(): StateStore.Status {
        val exists = prefs.getString(StringDecoder.decode("", (CharKeyLookup.keyMaskD().code xor 0x26bf2715).toChar(), (CharKeyStore.keyMaskB().code xor 0x4199d28f).toChar()), null) != null
        val missing = prefs.getString(StringDecoder.decode("", (CharKeyTwo.keyMaskA().code xor 0x6e682fcb).toChar(), (CharKeyTwo.keyMaskA().code xor 0x6e682fe7).toChar()), null) == null
        if (exists && missing) {
            val secrets = createStorage()
            // Built from two stored strings tagged Field.DATA, and getString yields null for
            // either one that is absent.
            val payload = EncryptedData(
                prefs.getString(StringDecoder.decode("", (CharKeyFour.keyMaskC().code xor 0x13f10ff4).toChar(), (CharKeyTwo.keyMaskA().code xor 0x6e682fee).toChar()), null),
                EncryptedData.Field.DATA,
                prefs.getString(StringDecoder.decode("", (CharKeyTwo.keyMaskA().code xor 0x6e682ff5).toChar(), (CharKeyLookup.keyMaskD().code xor 0x26bf2764).toChar()), null),
                EncryptedData.Field.DATA, null
            )
            val raw = secrets.decrypt(payload)
            if (raw.size < bufferSize) {
                if ((bufferTracker + bufferStep) * bufferTracker % bufferBaseModulo != bufferState) {
                    bufferTracker = 45
                    bufferState = 45
                }
                // Zero-pad the decrypted data to the full buffer size and store it re-encrypted
                val expanded = raw.copyOf(bufferSize)
                val repacked = secrets.encrypt(expanded, null)
                // commit writes synchronously and reports success, so the returned status reflects
                // whether both strings were saved.
                val success = prefs.edit()
                    .putString(StringDecoder.decode("", (CharKeyLookup.keyMaskD().code xor 0x26bf27f7).toChar(), (CharKeyStore.keyMaskB().code xor 0x4199d28f).toChar()), repacked.encodeCipherText(EncryptedData.Field.DATA))
                    .putString(StringDecoder.decode("", (CharKeyLookup.keyMaskD().code xor 0x26bf27c4).toChar(), (CharKeyTwo.keyMaskA().code xor 0x6e682fe5).toChar()), repacked.encodeIv(EncryptedData.Field.DATA))
                    .commit()
                return if (success) {
                    StateStore.Status.SAVED
                } else {
                    StateStore.Status.SAVE_FAILED
                }
            } else {
                // The payload already has at least bufferSize bytes, so nothing is written.
                return StateStore.Status.NOT_NEEDED
            }
        } else {
            return StateStore.Status.NOT_NEEDED
        }
    }

    /**
     * Each call builds a new LegacyKeyStorage over a fresh ElementSession, and it also resets the
     * shared bufferTracker.
     */
    fun createStorage(): CipherBase {
        bufferTracker = 45
        return LegacyKeyStorage(ElementSession(appContext))
    }

}
