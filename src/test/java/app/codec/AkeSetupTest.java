/*
 * Checks that AkeSetupKt.setupAkeKey passes the bytes of a SetupAkeKey on to AkeKeyProcessor,
 * whose installedKey returns the same 16 bytes.
 */
package app.codec;

import static org.junit.Assert.assertArrayEquals;

import com.assaabloy.mobilekeys.api.tsm.SetupAkeKey;

import org.junit.Test;

public class AkeSetupTest {
    @Test
    public void setupKeepsTheKeyForKeyExchange() {
        byte[] key = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
        AkeSetupKt.setupAkeKey(new SetupAkeKey(key));
        assertArrayEquals(key, AkeKeyProcessor.installedKey());
    }
}
