/*
 * Static helpers for BER-TLV headers and for block-wise processing of byte arrays through a
 * ByteCursor. The TLV readers and the writer handle tags of one or two bytes and length fields of
 * up to four bytes, reporting malformed input through ErrorReporter with one status code.
 * processBlock and processAll split unaligned input into whole blocks plus a final pair made of
 * one full and one partial block, using xorCopy and BlockCipher copy helpers. Both use blockSize -
 * 1 as a mask, so blockSize must be a power of two.
 */
package app.codec;

public final class BlockMath implements CipherContext {

    /**
     * Writes len bytes of source XOR key into dest and returns the dest offset just past the last
     * byte written; a zero or negative len writes nothing and returns destOfs. Source and dest may
     * be the same range, since each byte is read before it is written.
     */
    public static short xorCopy(byte[] source, short srcOfs, byte[] key, short keyOfs, byte[] dest, short destOfs,
        short len) {
        while (len-- > 0)
            dest[destOfs++] = (byte) (source[srcOfs++] ^ key[keyOfs++]);
        return destOfs;
    }

    public static boolean lessThan(short a, short b) {
        return a < b;
    }

    // Size of the tag and length fields of the TLV at ofs
    public static short headerLength(byte[] buf, short ofs) {
        short pos = (short) (ofs + 1);
        short tagLen = 1;
        // All five low bits set marks a two-byte tag; a second tag byte with its high bit set
        // would call for a third tag byte, which these readers do not accept.
        if ((buf[ofs] & 0x1f) == 0x1f) {
            if (buf[pos++] < 0)
                ErrorReporter.throwError((short) 27264);
            tagLen = 2;
        }
        byte first = buf[pos];
        if (first >= 0)
            return (short) (tagLen + 1);
        // Long form adds first & 0x7f length bytes, so 9F 02 81 C8 gives 2 + 1 + 1 = 4.
        return (short) (tagLen + 1 + (first & 0x7f));
    }

    // Value of the length field of the TLV at ofs, -1 for the indefinite form
    public static short valueLength(byte[] buf, short ofs) {
        short pos = (short) (ofs + 1);
        if ((buf[ofs] & 0x1f) == 0x1f) {
            if (buf[pos++] < 0)
                ErrorReporter.throwError((short) 27264);
        }
        // The byte is sign-extended, so any long-form byte is negative here; 0x81 becomes -127,
        // and -127 & 0x7f gives a count of 1.
        short first = buf[pos++];
        if (first >= 0)
            return first;
        short count = (short) (first & 0x7f);
        if (count == 1)
            return (short) (buf[pos] & 0xff);
        if (count == 0)
            return -1;
        if (count > 4)
            ErrorReporter.throwError((short) 27264);
        // leading length bytes beyond the last two must be zero
        for (; count > 2; count--)
            if (buf[pos++] != 0)
                ErrorReporter.throwError((short) 27264);
        // The last two length bytes are read as a short; the form 84 00 00 01 00 passes two zero
        // checks before this read.
        return BlockCipher.getShort(buf, pos);
    }

    // Total size of the TLV at ofs: tag, length field and value
    public static short lengthOf(byte[] buf, short ofs) {
        short pos = (short) (ofs + 1);
        short tagLen = 1;
        // The second tag byte is skipped here without the high-bit check the other readers make.
        if ((buf[ofs] & 0x1f) == 0x1f) {
            pos++;
            tagLen = 2;
        }
        short first = buf[pos++];
        if (first >= 0)
            return (short) (tagLen + 1 + first);
        short count = (short) (first & 0x7f);
        // Example: 70 81 90 gives 1 + 2 + 0x90 = 147.
        if (count == 1)
            return (short) (tagLen + 2 + (buf[pos] & 0xff));
        // Unlike valueLength, the indefinite form 0x80 is rejected here.
        if (count == 0 || count > 4)
            ErrorReporter.throwError((short) 27264);
        // headerLen counts the tag and the count length bytes; the + 1 on the return adds the 0x8n
        // byte itself.
        short headerLen = (short) (tagLen + count);
        for (; count > 2; count--)
            if (buf[pos++] != 0)
                ErrorReporter.throwError((short) 27264);
        return (short) (BlockCipher.getShort(buf, pos) + (headerLen + 1));
    }

    // One-byte tag as is, a two-byte tag read as a short
    public static short readTag(byte[] buf, short ofs) {
        short tag = (short) (buf[ofs] & 0xff);
        // One-byte tags come back zero-extended with a high byte of 0, which isConstructed uses to
        // choose its mask.
        if ((tag & 0x1f) != 0x1f)
            return tag;
        return BlockCipher.getShort(buf, ofs);
    }

    // Tests the constructed bit of a one- or two-byte tag
    public static boolean isConstructed(short tag) {
        int mask;
        // A nonzero high byte means a two-byte tag, whose constructed bit 0x20 in the first byte
        // sits at 0x2000.
        if ((tag & ~0xff) != 0) {
            mask = 0x2000;
        } else {
            mask = 0x20;
        }
        return (tag & mask) != 0;
    }

    // Writes tag and length field, returns the offset after them
    public static short writeHeader(byte[] buf, short ofs, short tag, short length) {
        short pos;
        if ((tag & ~0xff) != 0) {
            pos = BlockCipher.setShort(buf, ofs, tag);
        } else {
            pos = (short) (ofs + 1);
            buf[ofs] = (byte) tag;
        }
        // A negative short stands for 32768 to 65535, so it also takes the 0x82 two-byte form; 200
        // is written as 0x81 0xC8 and 127 as a single byte.
        if (length < 0 || length > 255) {
            buf[pos] = (byte) 0x82;
            pos = BlockCipher.setShort(buf, (short) (pos + 1), length);
        } else if (length >= 128) {
            buf[pos++] = (byte) 0x81;
            buf[pos++] = (byte) length;
        } else {
            buf[pos++] = (byte) length;
        }
        return pos;
    }

    public static short processBlock(ByteCursor cursor, short blockSize, byte[] in, short inputOffset, short length,
        byte[] out, short outputOffset) {
        short mask = (short) (blockSize - 1);
        // Aligned input is processed whole, in place in in; out is not touched.
        if ((length & mask) == 0)
            return cursor.moveBytes(in, inputOffset, length, in, inputOffset);
        // all but the last full block and the partial block go through in place
        short headLen = (short) ((short) (length & (short) ~mask) - blockSize);
        short tailLen = (short) (length - headLen);
        short headDone = cursor.moveRun(in, inputOffset, headLen, in, inputOffset);
        // The tail is copied to out and zero-filled up to two full blocks, so out needs 2 *
        // blockSize bytes from outputOffset.
        BlockCipher.arrayFillNonAtomic(out, BlockCipher.arrayCopy(in, (short) (inputOffset + headLen), out, outputOffset, tailLen),
            (short) (blockSize * 2 - tailLen), (byte) 0);
        short finalLen = cursor.moveBytes(out, outputOffset, (short) (blockSize * 2), out, outputOffset);
        // Results go back into in after the headDone bytes that moveRun reported, followed by the
        // last blockSize bytes of the two-block result; the full length is returned whatever
        // moveBytes returned.
        short resumeOfs = BlockCipher.arrayCopy(out, outputOffset, in, (short) (inputOffset + headDone),
            (short) (headLen - headDone + tailLen - blockSize));
        BlockCipher.arrayCopy(out, (short) (outputOffset + finalLen - blockSize), in, resumeOfs, blockSize);
        return length;
    }

    public static short processAll(ByteCursor cursor, short blockSize, byte[] in, short inputOffset, byte[] out,
        short outputOffset, short length) {
        // All later work happens on out; in is read only by this copy.
        BlockCipher.arrayCopy(in, inputOffset, out, outputOffset, length);
        short mask = (short) (blockSize - 1);
        short partial = (short) (length & mask);
        if (partial != 0) {
            short headLen = (short) ((short) (length & (short) ~mask) - blockSize);
            short lastStart = (short) (outputOffset + length - blockSize);
            // stolenOfs equals outputOffset + length - partial, so the copied block ends blockSize
            // - partial bytes past the input length; with 16 and 40, out[24..40) goes to
            // out[32..48).
            short stolenOfs = (short) (lastStart + blockSize - partial);
            BlockCipher.arrayCopy(out, lastStart, out, stolenOfs, blockSize);
            cursor.moveBytes(out, stolenOfs, blockSize, out, stolenOfs);
            short prevStart = (short) (outputOffset + headLen);
            // The first partial bytes at stolenOfs are XORed with those at prevStart (out[16..24)
            // in the example), and the remaining blockSize - partial bytes move to prevStart +
            // partial, out[40..48) to out[24..32).
            short xorEnd = xorCopy(out, prevStart, out, stolenOfs, out, stolenOfs, partial);
            BlockCipher.arrayCopy(out, xorEnd, out, (short) (prevStart + partial), (short) (blockSize - partial));
            // The leading headLen + blockSize bytes, out[0..32) in the example, are then processed
            // in place.
            cursor.moveBytes(out, outputOffset, (short) (headLen + blockSize), out, outputOffset);
        } else {
            cursor.moveBytes(out, outputOffset, length, out, outputOffset);
        }
        return length;
    }

    public static short constantValue() {
        return 4218;
    }
}
