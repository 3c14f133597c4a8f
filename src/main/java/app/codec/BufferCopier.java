package app.codec;

/**
 * Every offset, length and count here is a short, limited to -32768..32767. An int has to be cast
 * before it is passed, and the cast silently drops the high bits beyond that range. Implementers
 * must also provide every SecureMessaging method.
 */
public interface BufferCopier extends SecureMessaging {

    public void resetAll();

    public void initState(short s1, short s2, short s3, short s4, short s5, short s6);

    public short copyChunk(short p1, short p2, short p3, short p4);

    public short copyChunkIndexed(short p1, short p2, short p3, short p4, short p5);

    public short copyChunkFrom(byte[] p1, short p2, short p3, short p4, short p5);

    public short copyChunkWithLength(short p1, short p2, byte[] p3, short p4, short p5);

    public byte readByteInvoke(short first, short second);

    public short readShortInvoke(short first, short offset);

    public short writeChunk(short param, short index, short key);

    public short writeByteAt(short n1, short n2, byte b);

    public short getTail();

    public short advanceTail();

    public void appendChunk(short l, short f);

    public void removeChunk(short n);

    public byte readByteAt(byte[] data, short p2, short p3, short p4, short p5);

    public byte readByteFrom(short z, short z1, short z2, short z3);

    public byte readByteChecked(short mode, short op, short param, short flags, short extra);

    public short receive(short a, short b, byte[] c, short d, short e);

    public void send(short k, short l, short n);

    public void transmit(short a, short b, short c, byte[] d, short e);

    public void finishBlock(byte[] data, short offset);

    public byte readFinal(byte[] data, short index);

    public short readShortAt(short key1, short key2);

    public short readShortFrom(short kn, short kf);

    public short readShortWord(short z, short z1);

    public short readShortChecked(short first, short second);

    public short readShortSpan(short alpha, short beta, short gamma, short delta);

    public short readShortPair(byte[] target, short length, short offset2, short origin);

    public short getMagic();

    public short size();

}
