/*
 * Declares a resettable byte reader with an end check and a prefix test.
 */
package app.codec;

public interface DataSource {

    byte readByte();

    boolean checkPrefix(byte[] sample, short samplePos, byte firstCode)
            throws ArrayIndexOutOfBoundsException, NullPointerException;

    boolean hasMore();

    void reset();
}
