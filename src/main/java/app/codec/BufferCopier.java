package app.codec;

/**
 * Every offset, length and count here is a short, limited to -32768..32767. An int has to be cast
 * before it is passed, and the cast silently drops the high bits beyond that range. Implementers
 * must also provide every SecureMessaging method.
 */
public interface BufferCopier extends SecureMessaging {

    public void reset();

    public void setState(short s1, short s2, short s3, short s4, short s5, short s6);

    public short compute(short p1, short p2, short p3, short p4);

    public short process(short p1, short p2, short p3, short p4, short p5);

    public short processData(byte[] p1, short p2, short p3, short p4, short p5);

    public short processBuffer(short p1, short p2, byte[] p3, short p4, short p5);

    public byte readByte(short first, short second);

    public short readShort(short first, short offset);

    public short readShortAt(short param, short index, short key);

    public short writeShort(short n1, short n2, byte b);

    public short getShort();

    public short getStatus();

    public void setPosition(short l, short f);

    public void setLength(short n);

    public byte readBytes(byte[] data, short p2, short p3, short p4, short p5);

    public byte readFlag(short z, short z1, short z2, short z3);

    public byte readCode(short mode, short op, short param, short flags, short extra);

    public short transform(short a, short b, byte[] c, short d, short e);

    public void apply(short k, short l, short n);

    public void fill(short a, short b, short c, byte[] d, short e);

    public void write(byte[] data, short offset);

    public byte read(byte[] data, short index);

    public short lookup(short key1, short key2);

    public short lookupAlt(short kn, short kf);

    public short find(short z, short z1);

    public short seek(short first, short second);

    public short measure(short alpha, short beta, short gamma, short delta);

    public short measureBytes(byte[] target, short length, short offset2, short origin);

    public short count();

    public short size();

}
