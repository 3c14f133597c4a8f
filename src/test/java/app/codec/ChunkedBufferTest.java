/*
 * Exercises ChunkedBuffer in its role as BufferCopier, a store of numbered byte chunks. The tests
 * cover install and client binding, copies, compares and writes between arrays and chunks, and
 * committing, swapping and removing chunks. They also cover in-place AES/CBC encryption with
 * ciphertext stealing and BER-TLV header handling. Each test installs under a different last AID
 * byte so that it gets a fresh applet from the registry. Errors arrive as ErrorReporter, whose
 * message is a status word.
 */
package app.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class ChunkedBufferTest {

    /** Installs an applet with the given AID and capacity and returns it from the registry. */
    private static ChunkedBuffer install(byte aidLast, int capacity) {
        // AID length, AID, control info (length 1), applet data length, capacity
        byte[] params = {0x33, 5, (byte) 0xA0, 0, 0, 0x04, aidLast, 1, 0, 2, (byte) (capacity >> 8), (byte) capacity};
        // Offset 1 skips the leading 0x33 byte, and the length of 11 covers every byte after it.
        ChunkedBuffer.install(params, (short) 1, (byte) (params.length - 1));
        // The registry is searched by the five AID bytes at offsets 2 to 6 of the same array.
        return (ChunkedBuffer) AbstractCodec.lookup(new CodecLayer(params, (short) 2, (byte) 5));
    }

    /**
     * Any exception type other than ErrorReporter escapes and fails the test; the message is
     * compared as four uppercase hex digits.
     */
    private static void expectSw(String sw, Runnable call) {
        try {
            call.run();
            fail("expected " + sw);
        } catch (ErrorReporter e) {
            assertEquals(sw, e.getMessage());
        }
    }

    /**
     * Byte i is seed + 7i, wrapping at 256, so different seeds give different patterns.
     */
    private static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (seed + i * 7);
        }
        return b;
    }

    @Test
    public void installRegistersUnderAidAndGrantsOnlyTheFirstClient() {
        ChunkedBuffer applet = install((byte) 1, 3);
        assertEquals(4, applet.size());
        CodecLayer client = new CodecLayer(new byte[] {1, 2, 3, 4, 5, 6}, (short) 0, (byte) 6);
        CodecLayer other = new CodecLayer(new byte[] {1, 2, 3, 4, 5, 7}, (short) 0, (byte) 6);
        // The first client is bound by the content of its AID: a new CodecLayer with equal bytes
        // is also accepted, but one that differs in its last byte gets null.
        assertSame(applet, applet.takeBuffer(client, (byte) 0));
        assertSame(applet, applet.takeBuffer(new CodecLayer(new byte[] {1, 2, 3, 4, 5, 6}, (short) 0, (byte) 6), (byte) 0));
        assertNull(applet.takeBuffer(other, (byte) 0));
    }

    @Test
    public void chunksCopyCompareWriteCommitSwapAndRemove() {
        BufferCopier store = install((byte) 2, 3);
        byte[] data = bytes(20, 3);
        // Copies data[0..10] into chunk 1 at offset 5 and returns the end offset, 5 + 10 = 15; the
        // other copy and write calls below return their end offsets the same way.
        assertEquals(15, store.copyChunkFrom(data, (short) 0, (short) 1, (short) 5, (short) 10));
        assertEquals(0, store.compareArray(data, (short) 0, (short) 1, (short) 5, (short) 10));
        // Shifting the source by one byte makes the compare nonzero: data[1] is 10, while the
        // chunk starts with 3.
        assertEquals(1, store.compareArray(data, (short) 1, (short) 1, (short) 5, (short) 10));
        // Copies within chunk 1 from offset 5 to offset 20, returning 20 + 10; compareWithin then
        // confirms that the two ranges are equal.
        assertEquals(30, store.copyChunk((short) 1, (short) 5, (short) 20, (short) 10));
        assertEquals(0, store.compareWithin((short) 1, (short) 5, (short) 20, (short) 10));
        // Copies from chunk 1 at offset 20 to chunk 0 at offset 0; compareChunks then shows that
        // chunk 0 matches chunk 1 at offset 5.
        assertEquals(10, store.copyChunkIndexed((short) 1, (short) 20, (short) 0, (short) 0, (short) 10));
        assertEquals(0, store.compareChunks((short) 0, (short) 0, (short) 1, (short) 5, (short) 10));
        assertEquals(101, store.writeByteAt((short) 0, (short) 100, (byte) 0x7F));
        // Writes 0x1234 big-endian over the byte just written at offset 100, so the readback below
        // gives 12 34.
        assertEquals(102, store.writeShort((short) 0, (short) 100, (short) 0x1234));
        byte[] out = new byte[12];
        // Returns the end offset in out (2 + 10 = 12); out[0..2] stay zero.
        assertEquals(12, store.copyChunkWithLength((short) 0, (short) 0, out, (short) 2, (short) 10));
        assertArrayEquals(Arrays.copyOf(data, 10), Arrays.copyOfRange(out, 2, 12));
        byte[] word = new byte[2];
        store.copyChunkWithLength((short) 0, (short) 100, word, (short) 0, (short) 2);
        assertArrayEquals(new byte[] {0x12, 0x34}, word);

        // Before any append, no chunks are committed and chunk 1 is the open one.
        assertEquals(0, store.getChunkCount());
        assertEquals(1, store.getOpenChunk());
        store.appendChunk((short) 0, (short) 1); // commits the open chunk 1, opens chunk 2
        assertEquals(1, store.getChunkCount());
        assertEquals(2, store.getOpenChunk());
        store.appendChunk((short) 2, (short) 1); // 1 is not the open chunk: swaps 1 and 2
        assertEquals(0, store.compareArray(data, (short) 0, (short) 2, (short) 5, (short) 10));
        store.appendChunk((short) 2, (short) 1);
        // Each call leaves no transaction open.
        assertEquals(0, BitOps.getTransactionDepth());
        store.removeChunk((short) 1); // the open chunk moves down to 1
        assertEquals(0, store.getChunkCount());
        // After the removal, chunk 1 no longer holds the copied data.
        assertEquals(1, store.compareArray(data, (short) 0, (short) 1, (short) 5, (short) 10));
        assertEquals(0, BitOps.getTransactionDepth());
    }

    @Test
    public void fullStoreAndBadIndexGiveStatusWords() {
        BufferCopier store = install((byte) 3, 2);
        store.appendChunk((short) 0, store.getOpenChunk());
        // With capacity 2, one append fills the store, so a second append gives 6A84.
        expectSw("6A84", () -> store.appendChunk((short) 0, store.getOpenChunk()));
        // Chunk 0 and the open chunk 2 cannot be removed, and the refused calls leave the count at
        // 1.
        expectSw("6A82", () -> store.removeChunk((short) 0));
        expectSw("6A82", () -> store.removeChunk((short) 2));
        assertEquals(1, store.getChunkCount());
    }

    @Test
    public void chunksAreEncryptedInPlaceWithAesCbcAndCiphertextStealing() throws Exception {
        BufferCopier store = install((byte) 4, 2);
        byte[] key = bytes(16, 40);
        store.setKey(key, (short) 0);
        Cipher ref = Cipher.getInstance("AES/CBC/NoPadding");
        ref.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));

        byte[] plain = bytes(48, 9);
        store.copyChunkFrom(plain, (short) 0, (short) 1, (short) 0, (short) 48);
        // Encrypts the 48 bytes in place; they must equal AES/CBC under the same key with a
        // zero-filled IV.
        store.send((short) 1, (short) 0, (short) 48);
        byte[] out = new byte[48];
        store.copyChunkWithLength((short) 1, (short) 0, out, (short) 0, (short) 48);
        assertArrayEquals(ref.doFinal(plain), out);

        // 40 bytes: C1, the first 8 bytes of C2, then C3 over the zero-padded last part
        store.copyChunkFrom(plain, (short) 0, (short) 1, (short) 100, (short) 40);
        // transmit gets a 48-byte scratch array at offset 4, and the encrypted bytes end up back
        // in the chunk, as the read below shows.
        store.transmit((short) 1, (short) 100, (short) 40, new byte[48], (short) 4);
        // The reference pads 40 bytes to 48; bytes 0 to 23 are C1 plus 8 bytes of C2, then C3 from
        // offset 32 makes up 24 + 16 = 40.
        byte[] c = ref.doFinal(Arrays.copyOf(Arrays.copyOf(plain, 40), 48));
        byte[] expected = new byte[40];
        System.arraycopy(c, 0, expected, 0, 24);
        System.arraycopy(c, 32, expected, 24, 16);
        out = new byte[40];
        store.copyChunkWithLength((short) 1, (short) 100, out, (short) 0, (short) 40);
        assertArrayEquals(expected, out);
    }

    @Test
    public void aNegativeCapacityGivesAStoreThatKeepsChunksPlain() {
        // -2 goes into the parameters as the bytes FF FE; no key is set here, and send leaves the
        // chunk unchanged.
        BufferCopier store = install((byte) 6, -2);
        byte[] plain = bytes(40, 9);
        store.copyChunkFrom(plain, (short) 0, (short) 1, (short) 0, (short) 40);
        store.send((short) 1, (short) 0, (short) 40);
        byte[] out = new byte[40];
        store.copyChunkWithLength((short) 1, (short) 0, out, (short) 0, (short) 40);
        assertArrayEquals(plain, out);
    }

    @Test
    public void aPartialLastBlockIsPaddedWithinTwoBlocksOfScratch() {
        ByteCursor plainCursor = new ByteCursor() {
            @Override
            public short moveBytes(byte[] in, short inOff, short len, byte[] out, short outOff) {
                System.arraycopy(in, inOff, out, outOff, len);
                return len;
            }

            @Override
            public short moveRun(byte[] in, short inOff, short len, byte[] out, short outOff) {
                return moveBytes(in, inOff, len, out, outOff);
            }
        };
        // An identity cursor tests only the block arithmetic: 40 bytes with block size 16 leave an
        // 8-byte tail, which must be padded within the 32-byte scratch array (two blocks); the
        // result is the 40 bytes processed.
        assertEquals(40, BlockMath.processBlock(plainCursor, (short) 16, bytes(40, 9), (short) 0, (short) 40, new byte[32], (short) 0));
    }

    @Test
    public void tlvHeaderIsWrittenMeasuredAndCopied() {
        BufferCopier store = install((byte) 5, 2);
        // Tag 5F20 takes two bytes and length 200 takes two, so the header is 4 bytes and the end
        // offset is 10 + 4 = 14; the total size is 4 + 200 = 204.
        assertEquals(14, store.writeTlvHeader((short) 1, (short) 10, (short) 0x5F20, (short) 200));
        assertEquals(4, store.getHeaderLength((short) 1, (short) 10));
        assertEquals(200, store.getValueLength((short) 1, (short) 10));
        assertEquals(204, store.getTlvLength((short) 1, (short) 10));
        assertEquals(0x5F20, store.getTag((short) 1, (short) 10));

        byte[] src = {0x00, 0x71, (byte) 0x82, 0x00, 0x03, 7, 8, 9, 0x72};
        // The TLV at src offset 1 is tag 71, length 82 00 03 and three value bytes, 7 bytes in
        // all, and it ends at src offset 8; the trailing 0x72 is not copied.
        assertEquals(8, store.copyTlv(src, (short) 1, (short) 1, (short) 0));
        assertEquals(0, store.compareArray(src, (short) 1, (short) 1, (short) 0, (short) 7));

        // Length byte 0x85 announces five length bytes, which gives 6A80.
        byte[] bad = {0x71, (byte) 0x85, 0, 0, 0, 0, 1};
        expectSw("6A80", () -> store.copyTlv(bad, (short) 0, (short) 1, (short) 0));
    }

    @Test
    public void berLengthRules() {
        // 0x83/0x84 need zero leading bytes; the indefinite form is -1 as a value but no total size
        assertEquals(5, BlockMath.valueLength(new byte[] {0x04, (byte) 0x84, 0, 0, 0, 5}, (short) 0));
        // 1 tag byte + 4 length bytes + 3 value bytes = 8.
        assertEquals(8, BlockMath.lengthOf(new byte[] {0x04, (byte) 0x83, 0, 0, 3}, (short) 0));
        assertEquals(-1, BlockMath.valueLength(new byte[] {0x30, (byte) 0x80}, (short) 0));
        expectSw("6A80", () -> BlockMath.lengthOf(new byte[] {0x30, (byte) 0x80}, (short) 0));
        // A nonzero leading byte in the 0x83 form is rejected.
        expectSw("6A80", () -> BlockMath.valueLength(new byte[] {0x04, (byte) 0x83, 1, 0, 3}, (short) 0));
        // A tag whose second byte has its continuation bit set (three tag bytes) is refused; the
        // two-byte tag 1F 21 plus one length byte gives a header of 3.
        expectSw("6A80", () -> BlockMath.headerLength(new byte[] {0x1F, (byte) 0x81, 1}, (short) 0));
        assertEquals(3, BlockMath.headerLength(new byte[] {0x1F, 0x21, 1}, (short) 0));
    }
}
