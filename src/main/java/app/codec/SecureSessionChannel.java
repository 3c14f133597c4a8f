package app.codec;

public interface SecureSessionChannel {

    ByteChunk getSession();

    boolean verify(byte[][] signature);

    void close();

}
