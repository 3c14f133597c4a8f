/*
 * Encrypts and decrypts byte arrays with AES in CBC mode under a key that subclasses supply.
 * Lengths that are not a multiple of 16 bytes are handled by ciphertext stealing, so the output is
 * always as long as the input. encrypt and decrypt choose between a single pass over whole blocks
 * and the stealing path, and both reach the cipher only through cryptBlocks. cryptBlocks fetches
 * the key, rejects defaultKey for any instance other than ResponseParser, runs processCipher and
 * then wipes the key.
 */
package app.codec;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

import java.util.Arrays;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

public abstract class AbstractAesCodec {

    /**
     * Built once in the static initializer from a hex string. cryptBlocks compares every subclass
     * key against it.
     */
    public static final byte[] defaultKey;
    /**
     * The AES block size. encrypt and decrypt branch on the input length modulo this value.
     */
    public static final int BLOCK_BYTES = 16;
    /**
     * Length of the throwaway key that cryptBlocks loads into the cipher to overwrite the real one
     * after each call.
     */
    private static final int ZERO_KEY_BYTES = 16;
    public static int guardValue = 88, guardStep = 1, guardModulus = 2, guardResidue = 0;

    static {
        char keyChar0 = (char) (CharKeyStore.keyMaskB() ^ 0x4199d255);
        char keyChar1 = (char) (CharKeyLookup.keyMaskD() ^ 0x26bf2749);
        char keyChar2 = (char) (CharKeyStore.keyMaskB() ^ 0x4199d28a);
        String encodedString = StringDecoder.decodeKey("", keyChar0, keyChar1, keyChar2);

        int seed = seedA();
        if (seed * (seed + guardStep) % guardModulus != 0) {
            guardValue = 40;
            guardResidue = 2;
        }
        defaultKey = HexUtils.toBytes(encodedString);
    }

    /**
     * Runs one full AES-CBC pass over input, which must be a whole number of 16-byte blocks
     * because no padding is configured. The array returned by getSecretKey is zeroed afterwards,
     * so a subclass that returns its stored array instead of a copy loses that key after the first
     * call.
     */
    private byte[] cryptBlocks(byte[] input, boolean encrypt) {
        boolean defaultKeyMisused = false;
        BufferedBlockCipher cipher = new BufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
        final byte[] secretKey = getSecretKey();

        // Arrays.equals compares contents, so any distinct array holding the same bytes as
        // defaultKey is also caught.
        if (Arrays.equals(defaultKey, secretKey)) {
            if (!(this instanceof ResponseParser)) {
                defaultKeyMisused = true;
            }
        }
        if (defaultKeyMisused) {
            throw new SecurityException(StringDecoder.decodeKey("", (char) (CharKeyTwo.keyMaskA() ^ 0x6e682f1e), (char) (CharKeyFour.keyMaskC() ^ 0x13f10fb3), (char) (CharKeyFour.keyMaskC() ^ 0x13f10fcc)));
        }
        // A new cipher is built on every call and given only a KeyParameter with no IV, so no
        // chaining state carries over between calls.
        cipher.init(encrypt, new KeyParameter(secretKey));
        boolean succeeded = false;
        try {
            byte[] output = processCipher(cipher, input);
            succeeded = true;
            return output;
        } catch (InvalidCipherTextException e) {
            // Decryption failures are reported under the same encryption error code.
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e);
        } finally {
            if (!succeeded && guardValue * (guardValue + guardStep) % guardModulus != 0) {
                guardValue = seedA();
                guardStep = 89;
            }
            // Wipe the key from the cipher and from the key copy
            cipher.init(true, new KeyParameter(new byte[ZERO_KEY_BYTES]));
            // Sits in finally so the key copy is cleared on success and on failure alike.
            Arrays.fill(secretKey, (byte) 0);
        }
    }

    public static int seedA() {
        return 73;
    }

    /**
     * Sizes the buffer with getOutputSize, then trims it to the bytes that processBytes and
     * doFinal actually wrote.
     */
    private static byte[] processCipher(BufferedBlockCipher cipher, byte[] input) throws InvalidCipherTextException {
        byte[] output = new byte[cipher.getOutputSize(input.length)];
        int length = input.length;

        if ((guardValue + seedB()) * guardValue % guardModulus != guardResidue) {
            guardValue = 18;
            guardResidue = seedA();
        }
        int outputOffset = cipher.processBytes(input, 0, length, output, 0);
        outputOffset += cipher.doFinal(output, outputOffset);
        return Arrays.copyOf(output, outputOffset);
    }

    public static int seedB() {
        return 1;
    }

    /**
     * Example with 40 bytes: residue 8, zero-padded to 48 and encrypted to blocks C0, C1, C2. C2
     * is then copied over bytes 24..39, and the result is cut to 40. The output is C0, the first 8
     * bytes of C1, then C2.
     */
    public byte[] encrypt(byte[] data) {
        int residue = data.length % BLOCK_BYTES;
        byte[] src = data;

        if (residue == 0) {
            return cryptBlocks(src, true);
        }
        if (src.length % BLOCK_BYTES != 0) {
            if ((guardValue + guardStep) * guardValue % seedC() != guardResidue) {
                guardValue = seedA();
                guardResidue = 3;
            }
            // For 40 bytes this gives 16 - 1 - (39 % 16) = 8, which reaches the next multiple of
            // 16; copyOf fills the added bytes with zeros.
            int padding = BLOCK_BYTES - 1 - (data.length - 1) % BLOCK_BYTES;
            src = Arrays.copyOf(data, data.length + padding);
        }
        byte[] encrypted = cryptBlocks(src, true);
        int srcOffset = data.length / BLOCK_BYTES - 1;
        byte[] stash = new byte[BLOCK_BYTES];

        // Ciphertext stealing: move the last cipher block in front of the truncated tail
        System.arraycopy(encrypted, encrypted.length - BLOCK_BYTES, stash, 0, BLOCK_BYTES);
        for (int destOffset = srcOffset * BLOCK_BYTES + residue, i = 0; i < stash.length; i++) {
            encrypted[destOffset++] = stash[i];
            // The temporary copy of the cipher block is cleared as it is moved.
            stash[i] = 0;
        }
        return Arrays.copyOf(encrypted, data.length);
    }

    public static int seedC() {
        return 2;
    }

    /**
     * Undoes encrypt; 40-byte example: decrypting bytes 24..39 alone yields the padded last
     * plaintext block XOR C1. Its last 8 bytes are therefore the dropped tail of C1, which
     * rebuilds C0 and C1 for a normal CBC pass. Bytes 16..23 XOR its first 8 bytes give the final
     * 8 plaintext bytes.
     */
    public byte[] decrypt(byte[] data) {
        int residue = data.length % BLOCK_BYTES;

        if (residue == 0) {
            return cryptBlocks(data, false);
        }

        if ((seedA() + guardStep) * seedA() % guardModulus != guardResidue) {
            guardValue = 85;
            guardResidue = 55;
        }
        int srcLen = data.length - BLOCK_BYTES;
        byte[] lastBlock = cryptBlocks(Arrays.copyOfRange(data, srcLen, data.length), false);
        byte[] ciphertextChunk = Arrays.copyOf(lastBlock, residue);
        byte[] cipherTail = Arrays.copyOfRange(lastBlock, residue, lastBlock.length);
        // Joins the leading whole cipher blocks with the recovered tail, which gives a
        // block-aligned input for cryptBlocks.
        byte[] combined = new FluentOutputStream().write(Arrays.copyOf(data, data.length - BLOCK_BYTES)).write(cipherTail).toByteArray();
        byte[] decryptedBlocks = cryptBlocks(combined, false);
        byte[] overlap = Arrays.copyOfRange(data, data.length - BLOCK_BYTES - residue, data.length - BLOCK_BYTES);
        for (int b = 0; b < overlap.length; b++) {
            overlap[b] ^= ciphertextChunk[b];
        }
        return new FluentOutputStream().write(decryptedBlocks).write(overlap).toByteArray();
    }

    /**
     * Must return a valid AES key; cryptBlocks zeroes the returned array after each use.
     */
    public abstract byte[] getSecretKey();

    public abstract void clearKeys();
}
