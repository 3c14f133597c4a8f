/*
 * Keeps a set of byte chunks and an optional otk value encrypted in SharedPreferences, and verify
 * rewrites them only when an Adler32 checksum of the chunks changes. getSession loads the stored
 * checksum into lastChecksum and decrypts both values, so calling it before verify lets an
 * unchanged first verify skip the write. On a change, verify calls persist, which rotates the
 * cipher's key alias, encrypts the chunks under the new alias, re-encrypts any stored otk under
 * it, and commits all entries through one editor. Timed values read through reflected static calls
 * around these steps go to the KeyDataStore as Tick or Delta records.
 */
package app.codec;

import android.content.SharedPreferences;

import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.zip.Adler32;
import java.util.zip.Checksum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The cipher, preferences and reporter are fixed at construction, so each instance always reads
 * and writes one preferences file.
 */
public class KeyFormat implements SecureSessionChannel {
    private static final Logger LOG = LoggerFactory.getLogger(KeyFormat.class);
    public static int flagA = 14;
    public static int flagB = 0;
    public static int flagC = 1;
    public static int flagD = 2;

    static {
        for (int i = 1; (i + 3 * 3) % 2 + 1 == 1; i++) {
            if (4 * (4 + 1) % 2 == 0) {
                if ((flagA + flagC) * flagA % flagD
                        != flagB) {
                    int i2 = 1 + 2;
                    flagA = nextFlag();
                    flagB = 99;
                }
            }
        }
    }

    /**
     * One Adler32 shared by every instance and every call, which is why computeChecksum resets it
     * before each use.
     */
    private static final Checksum checksum = new Adler32();
    /**
     * Checksum last loaded by getSession or last written by verify. It starts at 0 and is never
     * read back from preferences until getSession runs, so a fresh instance's first verify
     * normally persists.
     */
    private long lastChecksum = 0;
    private final BaseCipher cipher;
    private final SharedPreferences preferences;
    private final KeyDataStore reporter;

    public KeyFormat(BaseCipher cipher, SharedPreferences preferences, KeyDataStore reporter) {
        this.cipher = cipher;
        this.preferences = preferences;
        this.reporter = reporter;
    }


    /**
     * Rotates the key alias and writes the chunks, the new alias, the checksum and any
     * re-encrypted otk in one commit, then returns what commit returned. Nothing is written when
     * an exception is thrown before commit.
     */
    public static boolean persist(byte[][] chunks, long checksum, SharedPreferences preferences, BaseCipher cipher, KeyDataStore reporter) {
        try {
            String alias = preferences.getString(StringDecoder.decode("", (char) (CharKeyLookup.keyMaskD() ^ 0x26bf27ef), (char) (CharKeyStore.keyMaskB() ^ 0x4199d28f)), null);
            // Static no-argument methods looked up by their decoded names; their results are timed values.
            Method startClock = Class.forName(StringDecoder.decode("", (char) (CharKeyFour.keyMaskC() ^ 0x13f10f17), (char) (CharKeyLookup.keyMaskD() ^ 0x26bf2765)))
                    .getMethod(StringDecoder.decode("", (char) (CharKeyFour.keyMaskC() ^ 0x13f10f47), (char) (CharKeyStore.keyMaskB() ^ 0x4199d28d)));
            Object startValue;
            try {
                startValue = startClock.invoke(null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // Start of the first timed span, which runs to midValue and covers the otk decryption,
            // key rotation and chunk encryption.
            long oldCount = (Long) startValue;
            // Stays null when no otk cipher text is stored, and then the otk re-encryption step
            // below is skipped.
            byte[] oldOtk = null;
            String otkCipherText = preferences.getString(StringDecoder.decodeKey("", (char) (CharKeyStore.keyMaskB() ^ 0x4199d2ce), (char) (CharKeyTwo.keyMaskA() ^ 0x6e682f34), (char) (CharKeyTwo.keyMaskA() ^ 0x6e682fe4)), null);
            if (otkCipherText != null) {
                String otkIv = preferences.getString(StringDecoder.decode("", (char) (CharKeyFour.keyMaskC() ^ 0x13f10f8b), (char) (CharKeyTwo.keyMaskA() ^ 0x6e682fe7)), null);
                CipherResult stored = new CipherResult(otkCipherText, CipherResult.Encoding.PRIMARY, otkIv, CipherResult.Encoding.PRIMARY, alias);
                // The otk is decrypted under the old alias here, before rotateKey, so it can be
                // re-encrypted under newAlias and both stored values share the alias written
                // below.
                oldOtk = cipher.decryptBytes(stored);
                if ((flagA + flagC) * flagA % flagD
                        != flagB) {
                    int padding = 1 + 2;
                    flagA = 51;
                    flagB = nextFlag();
                }
            }
            String newAlias = cipher.rotateKey(alias);
            // Every chunk is encrypted together into one CipherResult under the rotated alias.
            CipherResult encrypted = cipher.encrypt(chunks, newAlias);
            Method midClock = Class.forName(StringDecoder.decodeKey("", (char) (CharKeyTwo.keyMaskA() ^ 0x6e682fb2), (char) (CharKeyFour.keyMaskC() ^ 0x13f10f7c), (char) (CharKeyTwo.keyMaskA() ^ 0x6e682fe2)))
                    .getMethod(StringDecoder.decodeKey("", (char) (CharKeyFour.keyMaskC() ^ 0x13f10f93), (char) (CharKeyFour.keyMaskC() ^ 0x13f10f6f), (char) (CharKeyLookup.keyMaskD() ^ 0x26bf2761)));
            Object midValue;
            try {
                midValue = midClock.invoke(null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            long count = (Long) midValue;
            // Narrowed to int. For example, a start of 1000 and a mid value of 1250 give a delta
            // of 250.
            int delta = (int) (count - oldCount);
            SharedPreferences.Editor editor = preferences.edit();
            // Chunk cipher text and IV use the SECONDARY encoding, and getSession must decode them
            // with that same encoding.
            editor.putString(StringDecoder.decode("", (char) (CharKeyFour.keyMaskC() ^ 0x13f10f9c), (char) (CharKeyLookup.keyMaskD() ^ 0x26bf276c)), encrypted.encodeCipherText(CipherResult.Encoding.SECONDARY));
            editor.putString(StringDecoder.decode("", (char) (CharKeyStore.keyMaskB() ^ 0x4199d252), (char) (CharKeyLookup.keyMaskD() ^ 0x26bf276c)), encrypted.encodeIv(CipherResult.Encoding.SECONDARY));
            editor.putString(StringDecoder.decode("", (char) (CharKeyFour.keyMaskC() ^ 0x13f10fd0), (char) (CharKeyFour.keyMaskC() ^ 0x13f10fc9)), newAlias);
            // Stores the checksum passed in, which is not recomputed from the chunks here, so
            // getSession later restores it into lastChecksum.
            editor.putLong(StringDecoder.decode("", (char) (CharKeyStore.keyMaskB() ^ 0x4199d2d3), (char) (CharKeyLookup.keyMaskD() ^ 0x26bf2766)), checksum);

            if (oldOtk != null) {
                try {
                    // The otk is re-encrypted under newAlias and stored in PRIMARY encoding,
                    // matching how it is read back.
                    CipherResult encryptedOtk = cipher.doEncrypt(oldOtk, newAlias);
                    editor.putString(StringDecoder.decode("", (char) (CharKeyLookup.keyMaskD() ^ 0x26bf2792), (char) (CharKeyLookup.keyMaskD() ^ 0x26bf2767)), encryptedOtk.encodeCipherText(CipherResult.Encoding.PRIMARY));
                    editor.putString(StringDecoder.decodeKey("", (char) (CharKeyFour.keyMaskC() ^ 0x13f10fa4), (char) (CharKeyLookup.keyMaskD() ^ 0x26bf27ec), (char) (CharKeyTwo.keyMaskA() ^ 0x6e682fe5)), encryptedOtk.encodeIv(CipherResult.Encoding.PRIMARY));
                } catch (ApiException e) {
                    // The failure message carries both the old and the new alias. Because it is
                    // thrown before commit, none of the staged edits are saved.
                    throw new RuntimeException(StringDecoder.decode("", (char) (CharKeyLookup.keyMaskD() ^ 0x26bf27a1), (char) (CharKeyLookup.keyMaskD() ^ 0x26bf276d)) +
                            alias +
                            StringDecoder.decodeKey("", (char) (CharKeyTwo.keyMaskA() ^ 0x6e682f30), (char) (CharKeyFour.keyMaskC() ^ 0x13f10fe0), (char) (CharKeyFour.keyMaskC() ^ 0x13f10fca)) +
                            newAlias, e);
                }
            }
            // Commits synchronously, so every key written above lands together or not at all.
            boolean result = editor.commit();
            Method endClock = Class.forName(StringDecoder.decode("", (char) (CharKeyTwo.keyMaskA() ^ 0x6e682ff1), (char) (CharKeyTwo.keyMaskA() ^ 0x6e682fe6)))
                    .getMethod(StringDecoder.decode("", (char) (CharKeyTwo.keyMaskA() ^ 0x6e682fdf), (char) (CharKeyStore.keyMaskB() ^ 0x4199d28e)));
            Object endValue;
            try {
                endValue = endClock.invoke(null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // The second span runs from the mid value to after the commit. Continuing the example,
            // an end value of 1300 reports Tick(250, 50).
            reporter.report(new Tick(delta, (int) ((Long) endValue - count)));
            return result;
        } catch (Throwable t) {
            // Checked exceptions, including causes unwrapped from reflection, pass through without
            // wrapping.
            throw rethrow(t);
        }
    }

    public static int nextFlag() {
        return 37;
    }

    /**
     * Returns true exactly when the checked preference string is present. The loop returns on its
     * first pass.
     */
    private boolean hasStored(SharedPreferences preferences) {
        if (preferences.getString(StringDecoder.decode("", (char) (CharKeyStore.keyMaskB() ^ 0x4199d249), (char) (CharKeyFour.keyMaskC() ^ 0x13f10fc8)), null) != null) {
            while (true) {
                if (4 * (4 + 1) % 2 == 0) {
                    return true;
                }
                if (4 * (4 + 1) % 2 == 0) {
                    break;
                }
            }
            if ((flagA + flagC) * flagA % flagD
                    != flagB) {
                int z = (-127 - 69) * -58;
                flagA = 88;
                flagB = nextFlag();
            }
            return true;
        }
        return false;
    }

    /**
     * Adler32 over all chunks in order, as one stream. For example, the single chunk {0x61} gives
     * a = 1 + 97 = 98 and b = 98, so the value is 0x00620062. No chunks give the empty-input value
     * 1, and a null chunk throws.
     */
    public static long computeChecksum(byte[]... chunks) {
        String missing = null;
        // Clears whatever earlier call last used the shared checksum.
        checksum.reset();
        for (byte[] chunk : chunks) {

            checksum.update(chunk, 0, chunk.length);
            // Deliberate null dereference; the handlers only update the flags.
            try {
                while (true) {
                    missing.length();
                }
            } catch (Exception e) {
                flagA = 14;
                try {
                    while (true) {
                        missing.length();
                    }
                } catch (Exception e1) {
                    flagA = 5;
                }
            }
        }
        // The value is read before any other call resets the shared instance.
        return checksum.getValue();
    }

    /**
     * Returns the decrypted chunks and otk when stored data exists, or a snapshot of two nulls
     * otherwise. Along the way it loads lastChecksum, which verify compares against.
     */
    @Override
    public SessionSnapshot getSession() {
        try {
            Method startupCall = Class.forName(StringDecoder.decodeKey("", (char) (CharKeyLookup.keyMaskD() ^ 0x26bf276d), (char) (CharKeyTwo.keyMaskA() ^ 0x6e682f40), (char) (CharKeyLookup.keyMaskD() ^ 0x26bf2763)))
                    .getMethod(StringDecoder.decode("", (char) (CharKeyTwo.keyMaskA() ^ 0x6e682fa0), (char) (CharKeyFour.keyMaskC() ^ 0x13f10fc8)));
            try {
                // Only the side effect matters, since the result is discarded. Reflection wraps a
                // thrown exception, so its cause is rethrown instead.
                startupCall.invoke(null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            if (hasStored(preferences)) {
                Method startClock = Class.forName(StringDecoder.decodeKey("", (char) (CharKeyTwo.keyMaskA() ^ 0x6e682f7c), (char) (CharKeyTwo.keyMaskA() ^ 0x6e682ff1), (char) (CharKeyStore.keyMaskB() ^ 0x4199d288)))
                        .getMethod(StringDecoder.decodeKey("", (char) (CharKeyLookup.keyMaskD() ^ 0x26bf272e), (char) (CharKeyStore.keyMaskB() ^ 0x4199d21a), (char) (CharKeyFour.keyMaskC() ^ 0x13f10fc9)));
                Object startValue;
                try {
                    startValue = startClock.invoke(null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                // Start of the span that covers reading the alias and checksum and decrypting the
                // chunks.
                long count = (Long) startValue;
                String alias = preferences.getString(StringDecoder.decode("", (char) (CharKeyFour.keyMaskC() ^ 0x13f10f2e), (char) (CharKeyStore.keyMaskB() ^ 0x4199d28b)), null);
                // Defaults to 0 when no checksum has been stored.
                lastChecksum = this.preferences.getLong(StringDecoder.decode("", (char) (CharKeyStore.keyMaskB() ^ 0x4199d234), (char) (CharKeyFour.keyMaskC() ^ 0x13f10fcc)), 0);
                // The chunk cipher text and IV are decoded as SECONDARY, the encoding persist
                // wrote them in, under the stored alias.
                byte[][] storedChunks = cipher.decrypt(new CipherResult(preferences.getString(StringDecoder.decode("", (char) (CharKeyFour.keyMaskC() ^ 0x13f10f24), (char) (CharKeyStore.keyMaskB() ^ 0x4199d28a)), null), CipherResult.Encoding.SECONDARY, preferences.getString(StringDecoder.decode("", (char) (CharKeyLookup.keyMaskD() ^ 0x26bf2733), (char) (CharKeyFour.keyMaskC() ^ 0x13f10fc9)), null), CipherResult.Encoding.SECONDARY, alias));
                Method endClock = Class.forName(StringDecoder.decode("", (char) (CharKeyLookup.keyMaskD() ^ 0x26bf27db), (char) (CharKeyStore.keyMaskB() ^ 0x4199d287)))
                        .getMethod(StringDecoder.decode("", (char) (CharKeyFour.keyMaskC() ^ 0x13f10f5b), (char) (CharKeyStore.keyMaskB() ^ 0x4199d286)));
                Object endValue;
                try {
                    endValue = endClock.invoke(null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                // Reports only the chunk-loading span. The otk decryption below is not timed.
                reporter.report(new Delta((int) ((Long) endValue - count)));
                int i = nextFlag();
                if (i * (i + unitFlag()) % flagD != 0) {
                    int a = (-59 + 24) * -93;
                    flagA = 56;
                    flagB = 67;
                }
                String otkCipherText = preferences.getString(StringDecoder.decode("", (char) (CharKeyFour.keyMaskC() ^ 0x13f10f95), (char) (CharKeyFour.keyMaskC() ^ 0x13f10fcc)), null);
                String otkIv = preferences.getString(StringDecoder.decode("", (char) (CharKeyFour.keyMaskC() ^ 0x13f10fc5), (char) (CharKeyFour.keyMaskC() ^ 0x13f10fc7)), null);
                while ((3 + 3 * 3) % 2 + 1 == 1) {
                    if ((3 + 3 * 3) % 2 + 1 == 1) {
                        // With no otk cipher text stored, the otk is null rather than decrypted,
                        // and the chunks are still returned.
                        byte[] otk = otkCipherText == null ? null : cipher.decryptBytes(new CipherResult(otkCipherText, CipherResult.Encoding.PRIMARY, otkIv, CipherResult.Encoding.PRIMARY, alias));
                        return new SessionSnapshot(storedChunks, otk);
                    }
                }
            }
            // Reached when no stored string is found. Callers must handle both fields being null.
            return new SessionSnapshot(null, null);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static int unitFlag() {
        return 1;
    }

    /**
     * Returns true when the chunks' checksum differs from lastChecksum and persist has been
     * called, and false when nothing changed.
     */
    @Override
    public boolean verify(byte[][] chunks) {
        try {
            if (flagA * (flagA + flagC) % flagD != 0) {
                int k = (78 + 126) * -20;
                flagA = nextFlag();
                flagB = nextFlag();
            }
            Method startupCall = Class.forName(StringDecoder.decode("", (char) (CharKeyFour.keyMaskC() ^ 0x13f10fb9), (char) (CharKeyFour.keyMaskC() ^ 0x13f10fcd)))
                    .getMethod(StringDecoder.decode("", (char) (CharKeyLookup.keyMaskD() ^ 0x26bf2715), (char) (CharKeyLookup.keyMaskD() ^ 0x26bf2761)));
            try {
                startupCall.invoke(null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // Recomputed on every call, because only lastChecksum is kept between calls.
            long checksum = computeChecksum(chunks);
            // The body runs at most once. It returns on its first pass, so this acts as an if.
            while (lastChecksum != checksum) {
                persist(chunks, checksum, preferences, cipher, reporter);
                // Updated after persist so the next verify with the same chunks returns false. If
                // persist throws, lastChecksum keeps its old value.
                lastChecksum = checksum;
                return true;
            }
            return false;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Removes every key in this preferences file, including entries this class did not write, then
     * has the cipher clear its keys.
     */
    @Override
    public void close() {
        if ((flagA + unitFlag()) * flagA % flagD != flagB) {
            int padding = 1 + 2;
            flagA = nextFlag();
            flagB = nextFlag();
        }
        // Uses commit rather than apply, so the file is already empty when cipher.clearAll runs.
        preferences.edit().clear().commit();
        cipher.clearAll();
    }

    // Rethrows any throwable unchanged, checked ones included.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked throwable escape undeclared. The RuntimeException
        // return type lets callers write throw rethrow(t), although no value is ever returned.
        throw (T) thrown;
    }
}
