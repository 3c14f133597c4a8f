/*
 * Checks ByteStore in its role as a SecureSessionChannel: its session starts with no chunks, then
 * holds exactly the chunks that verify accepted (with no key set), and loses them on close.
 */
package app.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ByteStoreTest {

    @Test
    public void keepsTheVerifiedChunksUntilClosed() {
        SecureSessionChannel store = new ByteStore();
        assertFalse(store.getSession().hasChunks());

        byte[][] chunks = {{1, 2}, {3}};
        assertTrue(store.verify(chunks));
        assertArrayEquals(chunks, store.getSession().getChunks());
        assertFalse(store.getSession().hasKey());

        store.close();
        assertFalse(store.getSession().hasChunks());
    }
}
