/*
 * Exposes a session snapshot, verifies a set of byte chunks and can be closed.
 */
package app.codec;

public interface SecureSessionChannel {

    SessionSnapshot getSession();

    boolean verify(byte[][] chunks);

    void close();

}
