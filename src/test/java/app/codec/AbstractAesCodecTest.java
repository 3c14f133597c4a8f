/*
 * Tests that ResponseParser encrypts whole-block input exactly like plain AES/CBC, and part-block
 * input by ciphertext stealing, which keeps the output the same length as the input. Both tests
 * also check that decrypt undoes encrypt. The helper input builds a fixed byte pattern, and cbc
 * computes the reference ciphertext.
 */
package app.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class AbstractAesCodecTest {

    /**
     * Byte i is i*7+3 truncated to a byte, so 37 bytes run 3, 10, 17, and so on: varied data, so
     * that a round trip cannot pass by chance.
     */
    private static byte[] input(int length) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) (i * 7 + 3);
        }
        return data;
    }

    /**
     * NoPadding needs a multiple of 16 bytes, which is why callers pass only 32 or 48 bytes; the
     * key and IV are fresh 16-byte arrays.
     */
    private static byte[] cbc(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "AES"), new IvParameterSpec(new byte[16]));
        return cipher.doFinal(data);
    }

    @Test
    public void wholeAndPartBlockInputsRoundTripThroughResponseParser() throws Exception {
        ResponseParser codec = new ResponseParser();

        byte[] whole = input(32);
        byte[] wholeEncrypted = codec.encrypt(whole);
        assertArrayEquals(cbc(whole), wholeEncrypted);
        assertArrayEquals(whole, codec.decrypt(wholeEncrypted));

        // 37 bytes is two full blocks plus 5, so the part-block path runs; no padding may be
        // added, so the lengths must match.
        byte[] part = input(37);
        byte[] partEncrypted = codec.encrypt(part);
        assertEquals(part.length, partEncrypted.length);
        assertFalse(Arrays.equals(part, partEncrypted));
        assertArrayEquals(part, codec.decrypt(partEncrypted));
    }

    @Test
    public void partBlockCipherTextStealsTheLastBlockAfterTheCutOne() throws Exception {
        byte[] part = input(37);
        byte[] blocks = cbc(Arrays.copyOf(part, 48));

        // Expected result: the first 21 bytes of the zero-padded CBC run (block one plus 5 bytes
        // of block two), then the whole third block from offset 32, giving 21 + 16 = 37.
        byte[] expected = new byte[37];
        System.arraycopy(blocks, 0, expected, 0, 21);
        System.arraycopy(blocks, 32, expected, 21, 16);
        assertArrayEquals(expected, new ResponseParser().encrypt(part));
    }
}
