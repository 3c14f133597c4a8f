/*
 * Checks ResponseParser's cipher in two ways: a single 16-byte block against a fixed vector, and a
 * 37-byte input that must keep its length and decrypt back to the original.
 */
package app.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

public class ResponseParserTest {

    @Test
    public void encryptsUnderTheZeroKeyAndStealsCiphertextForShortTails() {
        ResponseParser parser = new ResponseParser();
        // AES-128 of the zero block under the zero key
        assertArrayEquals(Hex.decode("66e94bd4ef8a2c3b884cfa59ca342b2e"), parser.encrypt(new byte[16]));

        // 37 bytes are two full 16-byte blocks plus a 5-byte tail. With ciphertext stealing the
        // sealed output stays 37 bytes, with no padding.
        byte[] plain = new byte[37];
        for (int i = 0; i < plain.length; i++) {
            plain[i] = (byte) i;
        }
        byte[] sealed = parser.encrypt(plain);
        assertEquals(plain.length, sealed.length);
        assertArrayEquals(plain, parser.decrypt(sealed));
    }
}
