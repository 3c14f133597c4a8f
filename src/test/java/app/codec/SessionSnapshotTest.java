package app.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.zip.Adler32;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionSnapshotTest {

    private static final byte[][] CHUNKS = {{1, 2, 3}, {}, {(byte) 0xff, 0x10}};

    @Test
    public void keyFormatChecksumsChunksAndCloseClearsItsPreferences() {
        Adler32 adler = new Adler32();
        adler.update(new byte[] {1, 2, 3, (byte) 0xff, 0x10});
        assertEquals(adler.getValue(), KeyFormat.computeChecksum(CHUNKS));
        assertEquals(1L, KeyFormat.computeChecksum());

        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("snapshot", Context.MODE_PRIVATE);
        preferences.edit().putString("chunks", "stored").putLong("checksum", 7).commit();
        SecureSessionChannel channel = new KeyFormat(new LegacyKeyStorage(new ResponseParser()), preferences, new KeyDataStore());

        channel.close();

        assertTrue(preferences.getAll().isEmpty());
    }

    @Test
    public void byteStoreHoldsTheLastVerifiedChunksUntilClosed() {
        SecureSessionChannel channel = new ByteStore();
        assertFalse(channel.getSession().hasMatrix());

        assertTrue(channel.verify(CHUNKS));
        assertArrayEquals(CHUNKS, channel.getSession().getMatrix());

        channel.close();
        assertFalse(channel.getSession().hasMatrix());
    }
}
