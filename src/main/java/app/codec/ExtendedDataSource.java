/*
 * Combines two source interfaces and adds block writing and short reading.
 */
package app.codec;

public interface ExtendedDataSource extends ReadableSource, BlockHolder {
    void writeBlock(byte[] block, short off, short len) throws ApduException;

    short readShort(byte[] out, short offset) throws ApduException;
}
