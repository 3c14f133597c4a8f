/*
 * Tests three holders of session chunks. KeyFormat computes an Adler-32 checksum over all chunk
 * bytes and clears its preferences on close. ByteStore keeps the last verified chunks in memory
 * until close. EncryptedStateStore's migrate leaves the legacy values in place when committing to
 * the encrypted store fails.
 */
package app.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import java.lang.reflect.Proxy;
import java.util.zip.Adler32;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionSnapshotTest {

    /**
     * The empty middle chunk adds nothing, so the checksum must equal Adler-32 over the five bytes
     * 1, 2, 3, 0xff, 0x10.
     */
    private static final byte[][] CHUNKS = {{1, 2, 3}, {}, {(byte) 0xff, 0x10}};

    @Test
    public void keyFormatChecksumsChunksAndCloseClearsItsPreferences() {
        Adler32 adler = new Adler32();
        adler.update(new byte[] {1, 2, 3, (byte) 0xff, 0x10});
        assertEquals(adler.getValue(), KeyFormat.computeChecksum(CHUNKS));
        // With no chunks the checksum is Adler-32's starting value, 1.
        assertEquals(1L, KeyFormat.computeChecksum());

        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("snapshot", Context.MODE_PRIVATE);
        // These values are written before the channel exists, so close must remove entries it did
        // not write itself.
        preferences.edit().putString("chunks", "stored").putLong("checksum", 7).commit();
        SecureSessionChannel channel = new KeyFormat(new LegacyKeyStorage(new ResponseParser()), preferences, new KeyDataStore());

        channel.close();

        assertTrue(preferences.getAll().isEmpty());
    }

    @Test
    public void byteStoreHoldsTheLastVerifiedChunksUntilClosed() {
        SecureSessionChannel channel = new ByteStore();
        assertFalse(channel.getSession().hasChunks());

        // verify accepts the chunks and keeps them, and getChunks returns the same contents.
        assertTrue(channel.verify(CHUNKS));
        assertArrayEquals(CHUNKS, channel.getSession().getChunks());

        channel.close();
        assertFalse(channel.getSession().hasChunks());
    }

    @Test
    public void legacyValuesStayWhenTheEncryptedStoreFailsToCommit() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences legacy = app.getSharedPreferences("legacy", Context.MODE_PRIVATE);
        // the store's names are hidden: here each of them is ""
        legacy.edit().putString("", "value").commit();
        // The first getSharedPreferences call returns the legacy preferences. Every later call
        // returns encrypted-store preferences whose editor reports a failed commit.
        Context context = new ContextWrapper(app) {
            boolean legacyOpened;

            @Override
            public SharedPreferences getSharedPreferences(String name, int mode) {
                if (!legacyOpened) {
                    legacyOpened = true;
                    return legacy;
                }
                SharedPreferences.Editor editor = app.getSharedPreferences("encrypted", mode).edit();
                // The inner proxy is a real editor whose commit answers false. The outer proxy
                // answers edit with that editor and has a null target, so edit is the only call it
                // can serve.
                return proxy(SharedPreferences.class, "edit", proxy(SharedPreferences.Editor.class, "commit", false, editor), null);
            }
        };

        // Because the commit failed, migrate reports SKIPPED and the legacy entry stays readable.
        assertEquals(EncryptionMigration.Status.SKIPPED, new EncryptedStateStore(context, new KeyDataStore()).migrate());
        assertEquals("value", legacy.getString("", null));
    }

    /** A {@code type} that answers {@code method} with {@code answer} and hands every other call to {@code target}. */
    private static <T> T proxy(Class<T> type, String method, Object answer, Object target) {
        // The match is by method name only, so every overload of that name gets the same answer
        // and its arguments are ignored.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (self, called, args) -> called.getName().equals(method) ? answer : called.invoke(target, args)));
    }
}
