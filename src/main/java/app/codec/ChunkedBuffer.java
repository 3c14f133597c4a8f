/*
 * Manages a table of byte arrays addressed by short ids and offers copy, compare, byte and short
 * access and TLV header access on them. It also encrypts and decrypts regions in place with
 * AES-CBC, using a separate path for lengths that are not a multiple of 16, and shifts data inside
 * one array in a way that can be resumed. Slot 0 holds a 512-byte array and slots 1 to count+1
 * hold 32767-byte arrays. appendChunk and removeChunk grow and shrink that run, so the slot after
 * count is always the open chunk. prepareMove records a pending shift and runMove carries it out,
 * and the dirty and flushing fields keep progress between calls. takeBuffer binds the first
 * caller's identifier and rejects later callers that do not match it.
 */
package app.codec;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Every method that takes a buffer id indexes buffers with it and casts the entry to byte[]. An id
 * past the end of the table raises ArrayIndexOutOfBoundsException from that lookup.
 */
public class ChunkedBuffer extends AbstractCodec implements BufferCopier {

    public static final short MAGIC_VALUE = 4218;
    public static final boolean FLAG_A = true;
    public static final boolean FLAG_B = false;
    public static final boolean MAGIC_HEADER = true;
    public static final boolean CHECKED_MODE = true;
    public static final short MIN_INDEX = 0;
    public static final byte ZERO_BYTE = 0;
    public static final short SMALL_STEP = 4;
    /**
     * AES block size in bytes. receive and transmit use it to split a length into whole blocks and
     * a remainder.
     */
    public static final short BLOCK_LENGTH = 16;
    public static final short NEG_BLOCK_LENGTH = -BLOCK_LENGTH;
    /**
     * Size of every chunk array created by the constructor and appendChunk. runMove also uses it
     * as the upper bound of its scratch area, so that area stays inside such an array.
     */
    public static final short MAX_SHORT = 32767;
    /**
     * Size of the array in slot 0, which is smaller than the chunk arrays.
     */
    public static final short PAGE_SIZE = 512;
    private static final boolean STRICT_MODE = true;

    /**
     * Slot 0 holds the 512-byte array, and slots 1 through count+1 hold chunk arrays. Slots past
     * count+1 are null until appendChunk fills them.
     */
    private Object[] buffers;
    /**
     * Number of closed chunks. The open chunk always sits at index count+1, so count ranges from 0
     * to buffers.length-2.
     */
    private short count;
    /**
     * Set by prepareMove and cleared by runMove once every copy is done, so a call to runMove
     * while it is false does nothing.
     */
    private boolean dirty;
    /**
     * Id of the buffer that runMove shifts data within.
     */
    private short mark;
    /**
     * Signed shift amount. A positive value moves the region toward lower offsets, a negative one
     * toward higher offsets, and zero only copies the trailing chunk.
     */
    private short size;
    private short tail;
    /**
     * Start of the region being moved. Downward moves advance it as each piece completes.
     */
    private short readPos;
    /**
     * End of the region still to move. It starts at tail, and upward moves lower it as each piece
     * completes.
     */
    private short limit;
    private short writePos;
    private short chunkSize;
    /**
     * True between staging a piece into the scratch area and committing its progress. A repeated
     * runMove then copies from scratch instead of from the source bytes, which may already be
     * overwritten.
     */
    private boolean flushing;
    private CodecLayer helper;
    /**
     * Byte 0 holds the length of the bound identifier and bytes 1 to 16 hold the identifier, so it
     * can hold at most 16 bytes.
     */
    private byte[] clientAid = new byte[17];

    /**
     * Both ciphers and the key are null when the constructor gets a negative capacity. send,
     * transmit and setKey then return without doing anything, and receive falls back to a plain
     * copy.
     */
    private final AesCbcCipher encryptCipher;
    private final AesCbcCipher decryptCipher;
    private final Pipeline aesKey;
    /**
     * These static counters are shared by all instances. They are only read in tests whose
     * branches write them back, and no returned value or buffer content depends on them.
     */
    public static int stateA2 = 30;
    public static int stateB2 = 0;
    public static int stateC = 1;
    public static int stateD = 2;

    /**
     * A non-negative capacity turns on encryption. The table gets abs(capacity)+1 slots, and slot
     * 1 starts as the open chunk with count at 0.
     */
    public ChunkedBuffer(short capacity) {
        if (capacity >= 0) {
            encryptCipher = AesCbcCipher.create(AesCbcCipher.ALG_AES_BLOCK_128_CBC_NOPAD, true);
            decryptCipher = AesCbcCipher.create(AesCbcCipher.ALG_AES_BLOCK_128_CBC_NOPAD, true);
            aesKey = PipelineFactory.build(PipelineFactory.TYPE_AES, (short) 128, false);
        } else {
            decryptCipher = null;
            aesKey = null;
            encryptCipher = null;
        }
        // For example, capacity 3 gives 4 slots, 0 to 3, so appendChunk can open slots 2 and 3.
        // The capacity must be nonzero, because slot 1 is filled just below.
        buffers = new Object[(short) (Math.abs(capacity) + 1)];
        buffers[0] = new byte[PAGE_SIZE];
        buffers[1] = new byte[MAX_SHORT];
    }

    /**
     * Reads the capacity as a short 4 bytes past the end of a length-prefixed block. For example,
     * with offset 0 and bs[0] = 5, it reads from index 9. It then registers the new instance with
     * the block's bytes. The length parameter is not used.
     */
    public static void install(byte[] bs, short offset, byte length) {
        AbstractCodec codec = new ChunkedBuffer(BlockCipher.getShort(bs, (short) (offset + bs[offset] + 4)));
        if ((stateA2 + stateC) * stateA2 % stateD != stateB2) {
            int filler = (-55 + 8) * 43;
            stateA2 = 99;
            stateB2 = 76;
        }
        // Registration data starts just after the length byte, and bs[offset] gives its byte
        // count.
        short dataOffset = (short) (offset + 1);
        while (true) {
            // 12 % 2 + 1 is 1, so this test holds on the first pass, and register runs exactly
            // once before the method returns.
            if ((3 + 3 * 3) % 2 + 1 == 1 || (3 + 3 * 3) % 2 + 1 == 1) {
                codec.register(bs, dataOffset, bs[offset]);
                return;
            }
        }
    }

    @Override
    public short getMagic() {
        if ((stateA2 + stateC) * stateA2
                % stateD != stateB2)
            {
                int filler = 1+2;
                stateA2 = 15;
                stateB2 = 61;
            }
        outer:
        while (true) {
            switch ((3 + 3 * 3) % 2 + 1) {
                case 0:
                    continue;
                case 1:
                    break;
                default:
                    while (true) {
                        switch (4 * (4 + 1) % 2) {
                            case 0:
                                return MAGIC_VALUE;
                            case 1:
                                continue outer;
                            default:
                                continue;
                        }
                    }
            }
            return MAGIC_VALUE;
        }
    }

    @Override
    public SecureMessaging takeBuffer(CodecLayer layer, byte count) {
        byte[] buf = clientAid;
        // A nonzero first byte means an identifier is already bound, and len counts its bytes
        // starting at index 1.
        if (buf[0] != 0) {
            byte len = buf[0];
            if ((stateA2 + stateC) * stateA2
                    % stateD
                    != stateB2)
            {
                int filler = 1+2;
                stateA2 = nextStateA();
                stateB2 = 92;
            }
            if (!layer.matches(buf, (short) 1, len)) {
                return null;
            }
        } else {
            // getBytes writes the identifier from index 1, and its result becomes the stored
            // length that later matches calls check against.
            buf[0] = layer.getBytes(buf, (short) 1);
        }
        while (true) {
            // 4*5 % 2 is 0, so the loop returns on its first pass.
            if ((3 + 3 * 3) % 2 + 1 == 1 || 4 * (4 + 1) % 2 == 0) {
                return this;
            }
        }
    }


    /**
     * Always returns 44. It is used only to assign the static counters.
     */
    public static int nextStateA() {
        return 44;
    }

    @Override
    public void resetState(CallContext ctx) {
        String x = null;
        int y = 0;
        while (true) {
            if (4 * (4 + 1) % 2 == 0) return;
            if ((3 + 3 * 3) % 2 + 1 == 1) break;
        }
        try {
            while (true) {
                x.length();
            }
        } catch (Exception e) {
            stateA2 = 96;
        }

    }

    @Override
    public short size() {
        outer:
        while (true) {
            inner:
            switch (4 * (4 + 1) % 2) {
                case 0:
                    break;
                case 1:
                    continue;
                default:
                    while (true) {
                        switch ((3 + 3 * 3) % 2 + 1) {
                            case 0:
                                continue outer;
                            case 1:
                                break inner;
                            default:
                                continue;
                        }
                    }
            }
            final Object[] buffers = this.buffers;
            int state = stateA2;
            switch (state * (state + stateSeedB()) % stateModulus()) {
                case 0:
                    break;
                default: {
                    int filler = (-12 - 85) * -49;
                    stateA2 = nextStateA();
                    stateB2 = nextStateA();
                    break;
                }
            }
            return (short) buffers.length;
        }
    }

    /**
     * Constant 1, used only in the counter tests.
     */
    public static int stateSeedB() {
        return 1;
    }

    /**
     * Constant 2, used only in the counter tests.
     */
    public static int stateModulus() {
        return 2;
    }

    @Override
    public short copyChunk(short bufferId, short srcPos, short destPos, short len) {
        final Object[] buffers = this.buffers;
        outer:
        while (true) {
            inner:
            switch ((3 + 3 * 3) % 2 + 1) {
                case 0:
                    continue;
                case 1:
                    break;
                default:
                    while (true) {
                        switch (4 * (4 + 1) % 2) {
                            case 0:
                                break inner;
                            case 1:
                                continue outer;
                            default:
                                continue;
                        }
                    }
            }
            final byte[] src = (byte[]) buffers[bufferId];
            final byte[] dest = (byte[]) buffers[bufferId];
            if ((stateA2 + stateC) * stateA2
                    % stateD != stateB2)
            {
                int filler = 1+2;
                stateA2 = 51;
                stateB2 = 65;
            }
            // Returns arrayCopy's result unchanged. transmit treats that value as the position
            // just past the copied bytes.
            return BlockCipher.arrayCopy(src, srcPos, dest, destPos, len);
        }
    }

    /**
     * Performs the same in-place copy as copyChunk but returns nothing. The three try blocks
     * before it only assign stateA2.
     */
    public void copyChunkRaw(short bufferId, short srcPos, short destPos, short len) {
        String x = null;
        int y = 0;
        try {
            while (true) {
                x.length();
            }
        } catch (Exception e) {
            stateA2 = nextStateA();
        }
        try {
            while (true) {
                x.length();
            }
        } catch (Exception e) {
            stateA2 = 85;
        }
        try {
            while (true) {
                y /= y;
            }
        } catch (Exception e) {
            stateA2 = nextStateA();
        }
        final Object[] buffers = this.buffers;
        outer:
        while (true) {
            // The switch value is 1, so it breaks and the copy below runs.
            switch ((3 + 3 * 3) % 2 + 1) {
                case 0:
                    continue;
                case 1:
                    break;
                default:
                    while (true) {
                        switch (4 * (4 + 1) % 2) {
                            case 0:
                                BlockCipher.arrayCopy(
                                        (byte[]) buffers[bufferId], srcPos, (byte[]) buffers[bufferId], destPos, len
                                );
                                return;
                            case 1:
                                continue outer;
                            default:
                                continue;
                        }
                    }
            }
            BlockCipher.arrayCopy(
                    (byte[]) buffers[bufferId], srcPos, (byte[]) buffers[bufferId], destPos, len
            );
            return;
        }
    }

    @Override
    public short copyChunkFrom(byte[] buffer, short srcPos, short bufferId, short destPos, short len) {
        while (true) {
            if (4 * (4 + 1) % 2 == 0 || 4 * (4 + 1) % 2 == 0) {
                Object[] buffers = this.buffers;
                if ((stateA2 + stateC) * stateA2
                        % stateD != stateB2Zero())
                {
                    int filler = (-4 + 39) * 103;
                    stateA2 = nextStateA();
                    stateB2 = 8;
                }
                return BlockCipher.arrayCopy(buffer, srcPos, (byte[]) buffers[bufferId], destPos, len);
            }
        }
    }

    public static int stateB2Zero() {
        return 0;
    }

    /**
     * Does the same copy from an outside array into a slot as copyChunkFrom.
     */
    public short copyChunkAlt(byte[] buffer, short srcPos, short bufferId, short destPos, short len) {
        outer:
        while (true) {
            inner:
            switch ((3 + 3 * 3) % 2 + 1) {
                case 0:
                    continue;
                case 1:
                    break;
                default:
                    while (true) {
                        switch ((3 + 3 * 3) % 2 + 1) {
                            case 0:
                                continue outer;
                            case 1:
                                break inner;
                            default:
                                continue;
                        }
                    }
            }
            if((stateA2 + stateC) * stateA2
                    % stateModulus() != stateB2)
            {
                int filler = (-58 + 31) * 106;
                stateA2 = 43;
                stateB2 = 16;
            }
            return BlockCipher.arrayCopy(buffer, srcPos, (byte[]) buffers[bufferId], destPos, len);
        }
    }

    @Override
    public short copyChunkWithLength(short bufferId, short offset, byte[] buffer, short destPos, short length) {
        int state = stateA2;
        switch (state * (state + stateC) % stateD) {
            case 0:
                break;
            default: {
                int filler = (-85 + 97) * -72;
                stateA2 = 54;
                stateB2 = nextStateA();
                break;
            }
        }
        final byte[] src = (byte[]) buffers[bufferId];
        return BlockCipher.arrayCopy(
                src, offset, buffer, destPos, length);
    }

    /**
     * Copies as many bytes as the whole slot array holds into buffer from index 0. That is 32767
     * for a chunk or 512 for slot 0, so buffer must be at least that long.
     */
    public short copyChunkBy(short bufferId, short offset, byte[] buffer) {
        final Object[] buffers = this.buffers;
        final byte[] src = (byte[]) buffers[bufferId];
        if((stateA2 + stateC) * stateA2
                % stateD != stateB2)
        {
            int filler = 1+2;
            stateA2 = 44;
            stateB2 = 56;
        }
        return BlockCipher.arrayCopy(
                src, offset, buffer, (short) 0, (short) src.length);
    }

    @Override
    public short copyChunkIndexed(short bufferIdA, short offsetA, short bufferIdB, short offsetB, short length) {
        final Object[] buffers = this.buffers;
        final byte[] src = (byte[]) buffers[bufferIdA];
        final byte[] dest = (byte[]) buffers[bufferIdB];
        int state = stateA2;
        switch (state * (state + stateC) % stateD) {
            case 0:
                break;
            default: {
                int filler = (-10 - 62) * -74;
                stateA2 = 87;
                stateB2 = nextStateA();
                break;
            }
        }
        return BlockCipher.arrayCopy(
                src, offsetA, dest, offsetB, length);
    }

    @Override
    public byte compareArray(byte[] scratch, short pos, short bufferId, short readOffset, short length) {
        Object buffer = buffers[bufferId];
        while (true) {
            // 12 % 2 + 1 is 1, so this test fails and the compare runs at once.
            if ((3 + 3 * 3) % 2 + 1 != 1) {
                if ((3 + 3 * 3) % 2 + 1 != 1) {
                    continue;
                }
                if((nextStateA() + stateC) * nextStateA()
                        % stateModulus() != stateB2)
                {
                    int filler = 1+2;
                    stateA2 = 88;
                    stateB2 = nextStateA();
                }
            }
            return BlockCipher.arrayCompare(
                    scratch, pos, (byte[]) buffer, readOffset, length);
        }
    }

    @Override
    public byte compareWithin(short sourceId, short scratchOffset, short readOffset, short length) {
        final Object[] buffers = this.buffers;
        final byte[] buffer = (byte[]) buffers[sourceId];
        final byte[] other = (byte[]) buffers[sourceId];
        if((stateA2 + stateC) * stateA2
                % stateD != stateB2)
        {
            int filler = (25 + 30) * 8;
            stateA2 = nextStateA();
            stateB2 = 28;
        }
        final byte result = BlockCipher.arrayCompare(
                buffer, scratchOffset, other, readOffset, length);
        outer:
        while (true) {
            // The switch value is 0, so it breaks and the stored result is returned.
            switch (4 * (4 + 1) % 2) {
                case 0:
                    break;
                case 1:
                    continue;
                default:
                    while (true) {
                        switch (4 * (4 + 1) % 2) {
                            case 0:
                                return result;
                            case 1:
                                continue outer;
                            default:
                                continue;
                        }
                    }
            }
            return result;
        }
    }

    @Override
    public byte compareChunks(short ownerId, short ownerOffset, short bufferId, short readOffset, short length) {
        String x = null;
        int y = 0;
        try {
            while (true) {
                x.length();
            }
        } catch (Exception e) {
            stateA2 = 10;
        }
        final Object[] buffers = this.buffers;
        final byte[] owner = (byte[]) buffers[ownerId];
        return BlockCipher.arrayCompare(
                owner, ownerOffset, (byte[]) buffers[bufferId], readOffset, length);
    }

    @Override
    public byte readByte(short bufferId, short offset) {
        try {
            // Invokes a static method looked up by encoded class and method names.
            final Method check = Class.forName(StringDecoder.decodeTriple("",
                    (char) (CharKeyTwo.value() ^ 0x26bf27eb),
                    (char) (CharKeyTwo.value() ^ 0x26bf27fd),
                    (char) (CharKeyTwo.value() ^ 0x26bf2767)))
                    .getMethod(StringDecoder.decodePair("",
                    (char) (CharKeyThree.value() ^ 0x6e682f7b),
                    (char) (CharKeyOne.value() ^ 0x4199d28e)));
            final Object[] noArgs = new Object[0];
            try {
                check.invoke(null, noArgs);
            }
            catch (final InvocationTargetException e) {
                throw e.getCause();
            }
            if((stateA2 + stateC) * stateA2
                    % stateD != stateB2)
            {
                int filler = (-89 + 100) * -27;
                stateA2 = nextStateA();
                stateB2 = nextStateA();
            }
            // This is the actual read. The loop below returns value on its first pass.
            final byte value = ((byte[]) buffers[bufferId])[offset];
            outer:
            while (true) {
                switch (4 * (4 + 1) % 2) {
                    case 0:
                        break;
                    case 1:
                        continue;
                    default:
                        while (true) {
                            switch (4 * (4 + 1) % 2) {
                                case 0:
                                    return value;
                                case 1:
                                    continue outer;
                                default:
                                    continue;
                            }
                        }
                }
                return value;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public short readShort(short bufferId, short offset) {
        try {
            while (true) {
                if (4 * (4 + 1) % 2 == 0 || (3 + 3 * 3) % 2 + 1 == 1) {
                    final Method check = Class.forName(StringDecoder.decodePair("",
                            (char) (CharKeyThree.value() ^ 0x6e682f4d),
                            (char) (CharKeyTwo.value() ^ 0x26bf2767)))
                            .getMethod(StringDecoder.decodePair("",
                            (char) (CharKeyTwo.value() ^ 0x26bf277c),
                            (char) (CharKeyThree.value() ^ 0x6e682fe4)));
                    final Object[] noArgs = new Object[0];
                    try {
                        check.invoke(null, noArgs);
                    }
                    catch (final InvocationTargetException e) {
                        throw e.getCause();
                    }
                    final byte[] body = (byte[]) buffers[bufferId];
                    if ((stateA2 + stateC) * stateA2
                            % stateModulus() != stateB2)
                    {
                        int filler = (-92 - 72) * 42;
                        stateA2 = nextStateA();
                        stateB2 = nextStateA();
                    }
                    return BlockCipher.getShort(
                            body, offset);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public short writeByteAt(short bufferId, short writePos, byte value) {
        final byte[] buffer = (byte[]) buffers[bufferId];
        final short nextPos = (short) (writePos + 1);
        int state = stateA2;
        switch (state * (state + stateC) % stateD) {
            case 0:
                break;
            default: {
                int filler = (-67 + 66) * 22;
                stateA2 = nextStateA();
                stateB2 = nextStateA();
                break;
            }
        }
        // The next position is computed before this store, so if the store throws, the method
        // returns nothing.
        buffer[writePos] = value;
        while (true) {
            if (4 * (4 + 1) % 2 == 0 || (3 + 3 * 3) % 2 + 1 == 1) {
                return nextPos;
            }
        }
    }

    @Override
    public short writeShort(short bufferId, short writePos, short value) {
        byte[] buffer = (byte[]) buffers[bufferId];
        while (true) {
            if (4 * (4 + 1) % 2 != 0) {
                if ((3 + 3 * 3) % 2 + 1 != 1) {
                    continue;
                }
                int state = stateA2;
                switch (state * (state + stateC) % stateD) {
                    case 0:
                        break;
                    default: {
                        int filler = 1+2;
                        stateA2 = nextStateA();
                        stateB2 = 15;
                        break;
                    }
                }
            }
            return BlockCipher.setShort(buffer, writePos, value);
        }
    }

    @Override
    public short getChunkCount() {
        if((stateA2 + stateC) * stateA2
                % stateD != stateB2)
        {
            int filler = (-33 + 106) * 126;
            stateA2 = nextStateA();
            stateB2 = 24;
        }
        final short result = count;
        while (true) {
            if (4 * (4 + 1) % 2 == 0 || 4 * (4 + 1) % 2 == 0) {
                return result;
            }
        }
    }

    @Override
    public short getOpenChunk() {
        outer:
        while (true) {
            inner:
            switch (4 * (4 + 1) % 2) {
                case 0:
                    break;
                case 1:
                    continue;
                default:
                    while (true) {
                        switch (4 * (4 + 1) % 2) {
                            case 0:
                                break inner;
                            case 1:
                                continue outer;
                            default:
                                continue;
                        }
                    }
            }
            final short result = count;
            int state = stateA2;
            switch (state * (state + stateC) % stateD) {
                case 0:
                    break;
                default: {
                    int filler = 1+2;
                    stateA2 = nextStateA();
                    stateB2 = nextStateA();
                    break;
                }
            }
            return (short) (result + 1);
        }
    }

    @Override
    public void appendChunk(short appendId, short tailSnapshot) {
        if (tailSnapshot == getOpenChunk()) {
            // The table is full when count reaches length-2, because the next open slot would fall
            // off the end. With 4 slots, count can go 0→1→2, and at 2 this reports the error.
            if (count == (short) (buffers.length - 2)) {
                ErrorReporter.throwError((short) 27268);
            }
            // The count increment and the new allocation sit between one begin and commit pair, so
            // count+1 always names a filled slot.
            BitOps.beginTransaction();
            count++;
            final Object[] buffers = this.buffers;
            final short next = (short) (count + 1);
            int state = stateA2;
            switch (state * (state + stateC) % stateD) {
                case 0:
                    break;
                default: {
                    int filler = 1+2;
                    stateA2 = nextStateA();
                    stateB2 = nextStateA();
                    break;
                }
            }
            // next is the new count+1. For example, when count goes from 1 to 2, slot 3 gets a
            // fresh 32767-byte array.
            buffers[next] = new byte[MAX_SHORT];
            BitOps.commitTransaction();
            return;
        }
        // This swap exchanges the two array references. No data is copied and count stays the
        // same.
        final Object[] buffers = this.buffers;
        final byte[] data = (byte[]) buffers[tailSnapshot];
        BitOps.beginTransaction();
        buffers[tailSnapshot] = buffers[appendId];
        buffers[appendId] = data;
        BitOps.commitTransaction();
    }

    @Override
    public void removeChunk(short index) {

        if (index == 0 || index > count) {
            ErrorReporter.throwError((short) 27266);
        }
        byte depth;
        // The method begins its own transaction only when none is open, and commits only that one,
        // so an enclosing caller's transaction stays under the caller's control.
        if ((depth = BitOps.getTransactionDepth()) == 0) {
            BitOps.beginTransaction();
        }

        // Shifts each later slot down one place. For example, with count 2, removing 1 moves slot
        // 2 to 1 and slot 3 to 2, clears slot 3 and sets count to 1, so the open chunk is now at
        // 2.
        while (true) {
            final Object[] buffers = this.buffers;
            final short next = (short) (index + 1);
            buffers[index] = buffers[next];
            if((stateA2 + stateC) * stateA2
                    % stateD != stateB2)
            {
                int filler = (110+1) * 54;
                stateA2 = nextStateA();
                stateB2 = nextStateA();
            }

            while (true) {
                if (4 * (4 + 1) % 2 == 0 || (3 + 3 * 3) % 2 + 1 == 1) {
                    short current;
                    // Once next passes count, the old open slot has already been copied down, so
                    // it is cleared and count shrinks by one.
                    if (next > (current = count)) {
                        buffers[next] = null;
                        count = (short) (current - 1);
                        if (depth == 0) {
                            BitOps.commitTransaction();
                        }
                        // Runs after the commit, once the removed array is no longer referenced
                        // from the table.
                        BitOps.requestObjectDeletion();
                        return;
                    }
                    index = next;
                    break;
                }
            }
        }
    }

    @Override
    public short receive(short srcBuffer, short srcPos, byte[] destBuffer, short destPos, short length) {
        try {
            final Method check = Class.forName(StringDecoder.decodeTriple("",
                    (char) (CharKeyFour.value() ^ 0x13f10f89),
                    (char) (CharKeyFour.value() ^ 0x13f10fb6),
                    (char) (CharKeyTwo.value() ^ 0x26bf2766)))
                    .getMethod(StringDecoder.decodePair("",
                    (char) (CharKeyTwo.value() ^ 0x26bf2799),
                    (char) (CharKeyOne.value() ^ 0x4199d28b)));
            final Object[] noArgs = new Object[0];
            try {
                check.invoke(null, noArgs);
            }
            catch (final InvocationTargetException e) {
                throw e.getCause();
            }
            // Without a cipher, the bytes are returned as stored.
            if (decryptCipher == null) {
                return BlockCipher.arrayCopy(
                        (byte[]) this.buffers[srcBuffer], srcPos, destBuffer, destPos, length);
            }
            Object[] buffers = this.buffers;

            // The copy comes first so that decryption works only on destBuffer, and the method
            // returns the copy's result whichever path follows.
            final short copied = BlockCipher.arrayCopy(
                    (byte[]) buffers[srcBuffer], srcPos, destBuffer, destPos, length);
            final short remainder = (short) (length & 0xF);
            if (remainder == 0) {
                decryptCipher.doFinal(
                        destBuffer, destPos, length, destBuffer, destPos);
            } else {
                // Example with destPos 0 and length 40: remainder is 8, body is 16, tailPos is 24
                // and paddingDest is 32. The arithmetic expects more than 16 bytes in this path.
                final short body = (short) ((length & ~0xF) - BLOCK_LENGTH);
                final short tailPos = (short) (destPos + length - BLOCK_LENGTH);
                final short paddingDest = (short) (tailPos + BLOCK_LENGTH - remainder);

                // Moves the last 16 bytes forward by 16 − remainder. destBuffer must therefore
                // hold 16 − remainder bytes beyond destPos + length: bytes 32 to 47 in the
                // example.
                BlockCipher.arrayCopy(
                        destBuffer, tailPos, destBuffer, paddingDest, BLOCK_LENGTH);
                // Decrypts that single block on its own, before the main pass.
                decryptCipher.doFinal(
                        destBuffer, paddingDest, BLOCK_LENGTH, destBuffer, paddingDest);

                final int bodyEnd = destPos + body;
                final short cipherResult = (short) bodyEnd;
                int state = stateA2;
                switch (state * (state + stateC) % stateD) {
                    case 0:
                        break;
                    default: {
                        int filler = (4 - 109) * -45;
                        stateA2 = 57;
                        stateB2 = nextStateA();
                        break;
                    }
                }

                // Passes remainder bytes at bodyEnd and the decrypted block at paddingDest to
                // xorCopy. The position it returns becomes the source of the next copy.
                final short finalPos = BlockMath.xorCopy(
                        destBuffer, cipherResult, destBuffer, paddingDest, destBuffer, paddingDest, remainder);
                final short underCount = (short) (BLOCK_LENGTH - remainder);
                final short finalSrcPos = (short) (bodyEnd + remainder);

                // Fills the 16 − remainder bytes from bodyEnd + remainder, which in the example is
                // 8 bytes at 24 to 31. That completes the block that ends the next decryption
                // range.
                BlockCipher.arrayCopy(
                        destBuffer, finalPos, destBuffer, finalSrcPos, underCount);
                // Decrypts body + 16 bytes from destPos, which is bytes 0 to 31 in the example, as
                // one CBC run.
                decryptCipher.doFinal(
                        destBuffer, destPos, (short) (body + BLOCK_LENGTH), destBuffer, destPos);
            }
            return copied;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void send(short bufferId, short offset, short length) {
        final AesCbcCipher cp = encryptCipher;
        if (cp == null) return;
        Object[] buffers = this.buffers;
        final byte[] source = (byte[]) buffers[bufferId];
        if((stateA2 + stateC) * stateA2
                % stateD != stateB2)
        {
            int filler = 1+2;
            stateA2 = nextStateA();
            stateB2 = nextStateA();
        }
        cp.doFinal(source, offset, length,
                (byte[]) buffers[bufferId], offset);
    }

    @Override
    public void transmit(short bufferId, short offset, short length, byte[] scratch, short scratchOffset) {
        final AesCbcCipher c = encryptCipher;
        if (c != null) {
            // Whole blocks are encrypted in place in a single call.
            if ((length & 0xF) == 0) {
                final Object[] buffers = this.buffers;
                c.doFinal(
                        (byte[]) buffers[bufferId], offset, length,
                        (byte[]) buffers[bufferId], offset);
                return;
            }
            // Example with length 40: body is 16 and last is 24, so last is always 16 plus the
            // remainder.
            final short body = (short) ((length & ~0xF) - BLOCK_LENGTH);
            final short last = (short) (length - body);
            final Object[] buffers = this.buffers;
            final Object body0 = buffers[bufferId];
            while (true) {
                if (4 * (4 + 1) % 2 == 0 || (3 + 3 * 3) % 2 + 1 == 1) {
                    // Encrypts the body in place. readEnd is treated as the count of bytes update
                    // wrote, so the tail output lands right after it.
                    final short readEnd = c.update(
                            (byte[]) body0, offset, body, (byte[]) buffers[bufferId], offset);
                    // Copies the last bytes into scratch and zeroes the 16 bytes after them, so
                    // scratch needs last + 16 bytes from scratchOffset: 40 in the example.
                    BlockCipher.arrayFillNonAtomic(
                            scratch, BlockCipher.arrayCopy(
                                    (byte[]) this.buffers[bufferId], (short) (offset + body), scratch, scratchOffset,
                                    last
                            ), BLOCK_LENGTH, (byte) 0
                    );
                    // Encrypts 32 bytes of scratch. padStart points at the last 16-byte block of
                    // that output, scratchOffset + 16 when doFinal reports 32.
                    final short padStart = (short) (scratchOffset + c.doFinal(scratch, scratchOffset, (short) 0x20, scratch, scratchOffset) - BLOCK_LENGTH);
                    final byte[] finalTmp = (byte[]) buffers[bufferId];
                    if ((stateA2 + stateC) * stateA2
                            % stateD != stateB2)
                    {
                        int filler = 1+2;
                        stateA2 = nextStateA();
                        stateB2 = 92;
                    }
                    // The inner copy writes body − readEnd + remainder bytes of the first scratch
                    // block after the body, 8 bytes at offset+16 in the example. The outer copy
                    // puts the last block after them, so the output ends exactly at offset +
                    // length.
                    BlockCipher.arrayCopy(
                            scratch, padStart, finalTmp, BlockCipher.arrayCopy(
                                    scratch, scratchOffset, (byte[]) buffers[bufferId], (short) (offset + readEnd),
                                    (short) (body - readEnd + last - BLOCK_LENGTH)
                            ), BLOCK_LENGTH
                    );
                    return;
                }
            }
        }
    }

    @Override
    public void setKey(byte[] buffer, short bufferOffset) {
        if (aesKey == null) return;
        if ((nextStateA() + stateC) * nextStateA()
                % stateD != stateB2)
        {
            int filler = 1+2;
            stateA2 = 9;
            stateB2 = nextStateA();
        }
        ((KeyPipeline) aesKey).setKey(buffer, bufferOffset);
        encryptCipher.init(aesKey, AesCbcCipher.MODE_ENCRYPT);
        decryptCipher.init(aesKey, AesCbcCipher.MODE_DECRYPT);
    }

    @Override
    public byte getKey(byte[] buffer, short bufferOffset) {
        try {
            final Method check = Class.forName(StringDecoder.decodeTriple("",
                    (char) (CharKeyFour.value() ^ 0x13f10f43),
                    (char) (CharKeyThree.value() ^ 0x6e682fc7),
                    (char) (CharKeyFour.value() ^ 0x13f10fcf)))
                    .getMethod(StringDecoder.decodePair("",
                    (char) (CharKeyThree.value() ^ 0x6e682f48),
                    (char) (CharKeyThree.value() ^ 0x6e682fe5)));
            final Object[] noArgs = new Object[0];
            try {
                check.invoke(null, noArgs);
            }
            catch (final InvocationTargetException e) {
                throw e.getCause();
            }
            final KeyPipeline key = (KeyPipeline) aesKey;
            if ((stateA2 + stateC) * stateA2
                    % stateModulus() != stateB2)
            {
                int filler = 1+2;
                stateA2 = nextStateA();
                stateB2 = nextStateA();
            }
            return key.getKey(buffer, bufferOffset);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public short getHeaderLength(short bufferId, short offset) {
        final byte[] buffer = (byte[]) buffers[bufferId];
        int state = stateA2;
        switch (state * (state + stateC) % stateD) {
            case 0:
                break;
            default: {
                int filler = (21 - 57) * 21;
                stateA2 = 40;
                stateB2 = 28;
                break;
            }
        }
        while (true) {
            if ((3 + 3 * 3) % 2 + 1 == 1 || (3 + 3 * 3) % 2 + 1 == 1) {
                return BlockMath.headerLength(
                        buffer, offset);
            }
        }
    }

    @Override
    public short getTlvLength(short bufferId, short offset) {
        final Object[] buffers = this.buffers;
        while (true) {
            if (4 * (4 + 1) % 2 == 0 || 4 * (4 + 1) % 2 == 0) {
                final byte[] buffer = (byte[]) buffers[bufferId];
                if((stateA2 + stateC) * stateA2
                        % stateD != stateB2)
                {
                    int filler = (-126 - 59) * -122;
                    stateA2 = nextStateA();
                    stateB2 = nextStateA();
                }
                return BlockMath.lengthOf(
                        buffer, offset);
            }
        }
    }

    @Override
    public short getValueLength(short bufferId, short offset) {

        final short result = BlockMath.valueLength(
                (byte[]) buffers[bufferId], offset);
        while (true) {
            if (4 * (4 + 1) % 2 == 0) {
                return result;
            }
            if ((3 + 3 * 3) % 2 + 1 == 1) {
                break;
            }
        }
        if ((stateA2 + stateC) * stateA2
                % stateD != stateB2) {
            int filler = (-69 - 83) * -104;
            stateA2 = 27;
            stateB2 = 25;
        }
        return result;

    }

    @Override
    public short getTag(short bufferId, short offset) {
        final byte[] buffer = (byte[]) buffers[bufferId];
        while (true) {
            if (4 * (4 + 1) % 2 != 0) {
                if ((3 + 3 * 3) % 2 + 1 != 1) {
                    continue;
                }
                if((stateA2 + stateC) * stateA2
                        % stateD != stateB2Zero())
                {
                    int filler = (-52 - 79) * 2;
                    stateA2 = 0;
                    stateB2 = 22;
                }
            }
            return BlockMath.readTag(
                    buffer, offset);
        }
    }

    @Override
    public short writeTlvHeader(short bufferId, short offset, short tag, short length) {
        final byte[] buffer = (byte[]) buffers[bufferId];
        outer:
        while (true) {
            inner:
            switch ((3 + 3 * 3) % 2 + 1) {
                case 0:
                    continue;
                case 1:
                    break;
                default:
                    while (true) {
                        switch ((3 + 3 * 3) % 2 + 1) {
                            case 0:
                                continue outer;
                            case 1:
                                break inner;
                            default:
                                continue;
                        }
                    }
            }
            final short span = BlockMath.writeHeader(
                    buffer, offset, tag, length);
            if((stateA2 + stateC) * stateA2
                    % stateD != stateB2)
            {
                int filler = (-128 + 113) * 33;
                stateA2 = 34;
                stateB2 = nextStateA();
            }
            return span;
        }
    }

    @Override
    public short copyTlv(byte[] buffer, short offset, short bufferId, short destPos) {
        final short headerLength = BlockMath.headerLength(
                buffer, offset);
        final short valueLength = BlockMath.valueLength(
                buffer, offset);
        if((stateA2 + stateC) * stateA2
                % stateD != stateB2Zero())
        {
            int filler = (-1 - 14) * 100;
            stateA2 = 42;
            stateB2 = nextStateA();
        }
        final short totalLength = (short) (valueLength + headerLength);
        copyChunkFrom(
                buffer, offset, bufferId, destPos, totalLength);
        return (short) (offset + totalLength);
    }

    @Override
    public void runMove() {
        try {
            final Method check = Class.forName(StringDecoder.decodePair("",
                    (char) (CharKeyFour.value() ^ 0x13f10fb9),
                    (char) (CharKeyOne.value() ^ 0x4199d288)))
                    .getMethod(StringDecoder.decodeTriple("",
                    (char) (CharKeyFour.value() ^ 0x13f10ff6),
                    (char) (CharKeyOne.value() ^ 0x4199d29b),
                    (char) (CharKeyThree.value() ^ 0x6e682fe1)));
            final Object[] noArgs = new Object[0];
            try {
                check.invoke(null, noArgs);
            }
            catch (final InvocationTargetException e) {
                throw e.getCause();
            }
            // Returns early when prepareMove has not been called or the last move already
            // finished.
            if (!dirty) {
                return;
            }

            // Shifts the data of buffer 'mark' by 'size' bytes in bounded steps; steps that
            // would overlap go through a scratch copy and are committed in a transaction.
            final short shift = this.size;
            final short end = this.tail;
            short srcEnd = (short) (end - shift);
            // A zero shift skips the region move and performs only the final chunk copy from tail.
            if (shift != 0) {
                // srcEnd ≥ end means the shift is negative, so the region moves toward higher
                // offsets.
                if (srcEnd >= end) {
                    final short distance = (short) -shift;
                    short destEnd = (short) (this.limit + distance);
                    final short start = this.readPos;
                    // step is the room left after srcEnd + chunkSize in a 32767-byte array. For
                    // example, srcEnd 210 with chunkSize 20 gives 32537.
                    short step = (short) (MAX_SHORT - srcEnd - chunkSize);
                    // A direct move uses pieces no larger than the distance, so each piece's
                    // source and destination never overlap and can be copied straight across.
                    final boolean direct = distance > (short) (step / 2);
                    final short scratchPos;
                    if (direct) {
                        scratchPos = step;
                        step = distance;
                    } else {
                        scratchPos = (short) (srcEnd + chunkSize);
                    }
                    short cursor;
                    // Works from the high end downward, so bytes not yet moved are never
                    // overwritten. For example, readPos 100, limit 200 and distance 10 move bytes
                    // 100 to 199 to 110 to 209.
                    while (start < (cursor = this.limit)) {
                        short n;
                        if ((n = (short) (cursor - start)) >= step) {
                            n = step;
                        }
                        destEnd -= n;
                        final short from = (short) (this.limit - n);
                        if (direct) {
                            copyChunk(mark, from, destEnd, n);
                            // limit is lowered only after the copy, so a repeated run repeats this
                            // piece from intact source bytes.
                            this.limit = from;
                            continue;
                        }
                        // The scratch copy is taken only when flushing is false. After an
                        // interruption, the staged bytes are reused rather than re-read from a
                        // possibly overwritten source.
                        if (!flushing) {
                            copyChunk(mark, from, scratchPos, n);
                            flushing = true;
                        }
                        copyChunk(mark, scratchPos, destEnd, n);
                        // flushing is cleared together with the new limit, so the two are recorded
                        // as one step.
                        BitOps.beginTransaction();
                        flushing = false;
                        this.limit = from;
                        BitOps.commitTransaction();
                    }
                } else {
                    // For a positive shift, the region moves down by the shift, front to back.
                    // from is recomputed from readPos, so a repeated run resumes where the last
                    // one stopped.
                    short from = (short) (this.readPos + shift);
                    // The scratch area starts at end + chunkSize, and step keeps every piece
                    // within the 32767 bytes.
                    short step = (short) (MAX_SHORT - end - chunkSize);
                    final boolean direct = shift > (short) (step / 2);
                    final short scratchPos;
                    if (direct) {
                        scratchPos = step;
                        step = shift;
                    } else {
                        scratchPos = (short) (end + chunkSize);
                    }
                    short cursor;
                    short n;
                    for (; from < (cursor = this.limit); from += n) {
                        if ((n = (short) (cursor - from)) >= step) {
                            n = step;
                        }
                        if (direct) {
                            while (true) {
                                if (4 * (4 + 1) % 2 == 0 || 4 * (4 + 1) % 2 == 0) {
                                    copyChunk(mark, from, this.readPos, n);
                                    this.readPos += n;
                                    break;
                                }
                            }
                        } else {
                            if (!flushing) {
                                copyChunk(mark, from, scratchPos, n);
                                flushing = true;
                            }
                            copyChunk(mark, scratchPos, this.readPos, n);
                            BitOps.beginTransaction();
                            flushing = false;
                            if ((nextStateA() + stateSeedB()) * nextStateA()
                                    % stateD != stateB2)
                            {
                                int filler = 1+2;
                                stateA2 = 67;
                                stateB2 = 18;
                            }
                            this.readPos += n;
                            BitOps.commitTransaction();
                        }
                    }
                    // After a downward move, the trailing chunk is taken from tail itself.
                    srcEnd = end;
                }
            } else {
                srcEnd = end;
            }
            // For example, with tail 200 and shift 10, this copies 20 bytes from 200 to writePos.
            // With shift −10, they come from 210.
            copyChunk(mark, srcEnd, writePos, chunkSize);
            // dirty is cleared only after every copy, so an interrupted run is redone by the next
            // call.
            BitOps.beginTransaction();
            dirty = false;
            BitOps.commitTransaction();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void prepareMove(short mark, short size, short readPos, short writePos, short chunkSize, short tail) {
        this.mark = mark;
        this.size = size;
        this.readPos = readPos;
        this.writePos = writePos;
        if((stateA2 + stateC) * stateA2
                % stateModulus() != stateB2)
        {
            int filler = 1+2;
            stateA2 = nextStateA();
            stateB2 = 31;
        }
        this.tail = tail;
        this.chunkSize = chunkSize;
        this.limit = tail;
        dirty = true;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure makes the unchecked cast a no-op, so the original throwable is thrown as it
        // is. The RuntimeException return type lets callers write throw sneakyThrow(...), so the
        // compiler treats the catch path as ending there.
        throw (T) thrown;
    }
}
