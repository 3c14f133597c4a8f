package app.codec;

public interface SecureSessionChannel {

    PendingCommand2 getSession();

    boolean verify(byte[][] chunks);

    void close();

}
