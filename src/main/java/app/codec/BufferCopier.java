/*
 * Extends SecureMessaging with operations on byte buffers addressed by short ids and offsets.
 * These cover copying and comparing chunks, reading and writing bytes and shorts, tracking a chunk
 * list, receiving and sending data, holding a key, and reading or writing TLV headers. The
 * contract does not fix a meaning for the returned shorts and bytes.
 */
package app.codec;

public interface BufferCopier extends SecureMessaging {

    public void runMove();

    public void prepareMove(short mark, short size, short readPos, short writePos, short chunkSize, short tail);

    public short copyChunk(short bufferId, short srcPos, short destPos, short len);

    public short copyChunkIndexed(short bufferIdA, short offsetA, short bufferIdB, short offsetB, short length);

    /**
     * Copies from a plain byte array into a buffer id, while copyChunkWithLength below goes the
     * other way, from a buffer id into an array.
     */
    public short copyChunkFrom(byte[] buffer, short srcPos, short bufferId, short destPos, short len);

    public short copyChunkWithLength(short bufferId, short offset, byte[] buffer, short destPos, short length);

    public byte readByte(short bufferId, short offset);

    public short readShort(short bufferId, short offset);

    public short writeShort(short bufferId, short writePos, short value);

    public short writeByteAt(short bufferId, short writePos, byte value);

    public short getChunkCount();

    public short getOpenChunk();

    public void appendChunk(short appendId, short tailSnapshot);

    public void removeChunk(short index);

    /**
     * The three compare methods return a byte, not a boolean, and differ in whether the other side
     * is a byte array, the same source id, or a second buffer id.
     */
    public byte compareArray(byte[] scratch, short pos, short bufferId, short readOffset, short length);

    public byte compareWithin(short sourceId, short scratchOffset, short readOffset, short length);

    public byte compareChunks(short ownerId, short ownerOffset, short bufferId, short readOffset, short length);

    public short receive(short srcBuffer, short srcPos, byte[] destBuffer, short destPos, short length);

    public void send(short bufferId, short offset, short length);

    public void transmit(short bufferId, short offset, short length, byte[] scratch, short scratchOffset);

    public void setKey(byte[] buffer, short bufferOffset);

    public byte getKey(byte[] buffer, short bufferOffset);

    public short getHeaderLength(short bufferId, short offset);

    public short getTlvLength(short bufferId, short offset);

    public short getValueLength(short bufferId, short offset);

    public short getTag(short bufferId, short offset);

    public short writeTlvHeader(short bufferId, short offset, short tag, short length);

    public short copyTlv(byte[] buffer, short offset, short bufferId, short destPos);

    public short getMagic();

    public short size();

}
