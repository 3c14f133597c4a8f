/*
 * Moves up to three string entries out of a plain private SharedPreferences file and into an
 * EncryptedSharedPreferences file. migrate() hands off to migrateLegacyPrefs, which first checks
 * for legacy data. It then opens the encrypted store and stages each copy and its matching removal
 * in two separate editors. The encrypted editor is committed before the plain one, so SUCCESS
 * means the values reached the encrypted file. Every preference name, file name and key alias
 * comes from StringDecoder at runtime.
 */
package app.codec

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.IOException
import java.security.GeneralSecurityException

/**
 * keyDataStore receives only the security or I/O failures hit during migration.
 */
class EncryptedStateStore(
    private val context: Context,
    private val keyDataStore: KeyDataStore
) : EncryptionMigration {

    /**
     * commit() is used on purpose, because its synchronous boolean result decides whether the
     * legacy entries may be deleted.
     */
    @SuppressLint("ApplySharedPref")
    private fun migrateLegacyPrefs(): EncryptionMigration.Status {
        val original = openPlainPrefs(context)
        when {
            // Runs the migration only on API 21 or higher, and only when at least one of the three
            // checked strings is present.
            hasLegacyData(original) -> {
                try {
                    // Opening the encrypted store can throw GeneralSecurityException or
                    // IOException, which the catch below reports.
                    val migrated = openEncryptedPrefs(context)

                    val originalEditor = original.edit()
                    val migratedEditor = migrated.edit()
                    // Each copyString call checks a single key, so an absent key leaves both
                    // editors untouched.
                    copyString(
                        StringDecoder.decodeWithThreeKeys(
                            "",
                            (FirstKeySource.value() xor 0x6e682f14).toChar(),
                            (SecondKeySource.value() xor 0x4199d2d2).toChar(),
                            (ThirdKeySource.value() xor 0x26bf2765).toChar()
                        ), original, originalEditor, migratedEditor
                    )
                    copyString(
                        StringDecoder.decodeWithTwoKeys(
                            "",
                            (ThirdKeySource.value() xor 0x26bf2736).toChar(),
                            (FirstKeySource.value() xor 0x6e682fe5).toChar()
                        ), original, originalEditor, migratedEditor
                    )
                    copyString(
                        StringDecoder.decodeWithThreeKeys(
                            "",
                            (ThirdKeySource.value() xor 0x26bf27bb).toChar(),
                            (SecondKeySource.value() xor 0x4199d21c).toChar(),
                            (SecondKeySource.value() xor 0x4199d28e).toChar()
                        ), original, originalEditor, migratedEditor
                    )

                    // all values are staged in both editors at this point; the encrypted store is committed first,
                    // and the legacy values are removed only once it is
                    if (migratedEditor.commit()) {
                        // The plain-file commit result is ignored; success is already settled by
                        // the encrypted commit above.
                        originalEditor.commit()
                        return EncryptionMigration.Status.SUCCESS
                    }

                } catch (e: Exception) {
                    // Only security and I/O failures are reported. Any other exception, such as a
                    // ClassCastException from getString on a non-string value, falls through to
                    // SKIPPED with no report.
                    if (e is GeneralSecurityException ||
                        e is IOException
                    ) {
                        keyDataStore.report(
                            StoreError(
                                StringDecoder.decodeWithThreeKeys(
                                    "",
                                    (FirstKeySource.value() xor 0x6e682f2f).toChar(),
                                    (ThirdKeySource.value() xor 0x26bf27dc).toChar(),
                                    (FirstKeySource.value() xor 0x6e682fe5).toChar()
                                ), e
                            )
                        )
                    }
                }
            }

            else -> {
                // we have no legacy info in the original sp or we're too old to care
            }
        }
        // Reached when there is no legacy data, when the encrypted commit returns false, or after
        // any caught exception. In each of these cases the plain file has not been committed, so
        // its entries stay in place.
        return EncryptionMigration.Status.SKIPPED
    }

    /**
     * Stages the move of one string value. The value is put into newEditor and its key is removed
     * through oldEditor, and neither change takes effect until the caller commits.
     */
    private fun copyString(
        key: String,
        preferences: SharedPreferences,
        oldEditor: SharedPreferences.Editor,
        newEditor: SharedPreferences.Editor
    ) {
        val value = preferences.getString(key, null)
        if (value != null) {
            newEditor.putString(key, value)
            oldEditor.remove(key)
        }
    }

    /**
     * MODE_PRIVATE limits the legacy file to this app's UID.
     */
    private fun openPlainPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(
            StringDecoder.decodeWithThreeKeys(
                "",
                (SecondKeySource.value() xor 0x4199d201).toChar(),
                (FirstKeySource.value() xor 0x6e682f30).toChar(),
                (FourthKeySource.value() xor 0x13f10fc9).toChar()
            ), Context.MODE_PRIVATE
        )
    }

    private fun hasLegacyData(preferences: SharedPreferences): Boolean {
        // The API-level check comes first, so the preference lookups never run on devices below
        // 21.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                (preferences.getString(
                    StringDecoder.decodeWithThreeKeys(
                        "",
                        (FirstKeySource.value() xor 0x6e682f49).toChar(),
                        (ThirdKeySource.value() xor 0x26bf2760).toChar(),
                        (ThirdKeySource.value() xor 0x26bf2760).toChar()
                    ), null
                ) != null ||
                        preferences.getString(
                            StringDecoder.decodeWithThreeKeys(
                                "",
                                (FirstKeySource.value() xor 0x6e682f51).toChar(),
                                (FourthKeySource.value() xor 0x13f10f10).toChar(),
                                (ThirdKeySource.value() xor 0x26bf2763).toChar()
                            ), null
                        ) != null ||
                        preferences.getString(
                            StringDecoder.decodeWithThreeKeys(
                                "",
                                (SecondKeySource.value() xor 0x4199d2bb).toChar(),
                                (FirstKeySource.value() xor 0x6e682f3a).toChar(),
                                (ThirdKeySource.value() xor 0x26bf2763).toChar()
                            ), null
                        ) != null)
    }

    @Throws(ApiException::class)
    override fun migrate(): EncryptionMigration.Status {
        return migrateLegacyPrefs()
    }

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(Companion::class.java)

        @JvmField
        val FIRST_KEY: String = StringDecoder.decodeWithTwoKeys(
            "",
            (FirstKeySource.value() xor 0x6e682f79).toChar(),
            (FirstKeySource.value() xor 0x6e682fee).toChar()
        )

        @JvmField
        val SECOND_KEY: String = StringDecoder.decodeWithTwoKeys(
            "",
            (SecondKeySource.value() xor 0x4199d2ca).toChar(),
            (ThirdKeySource.value() xor 0x26bf276d).toChar()
        )
    }

    /**
     * Public and throwing, so callers outside the migration can open the same encrypted file
     * directly.
     */
    @Throws(GeneralSecurityException::class, IOException::class)
    fun openEncryptedPrefs(context: Context): SharedPreferences {
        // The master key is created or loaded in the Android Keystore under a decoded alias with
        // an AES-256-GCM scheme. It must match across calls for existing data to stay readable.
        val masterKey = MasterKey.Builder(
            context,
            StringDecoder.decodeWithTwoKeys(
                "",
                (SecondKeySource.value() xor 0x4199d2ab).toChar(),
                (SecondKeySource.value() xor 0x4199d28b).toChar()
            )
        )
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        // Preference names are encrypted deterministically with AES256-SIV, so a lookup by name
        // still finds the stored entry. Values are encrypted with AES256-GCM.
        return EncryptedSharedPreferences.create(
            context,
            StringDecoder.decodeWithTwoKeys(
                "",
                (FirstKeySource.value() xor 0x6e682f02).toChar(),
                (FourthKeySource.value() xor 0x13f10fcf).toChar()
            ),
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }
}
