/*
 * Builds a secure element connection by wiring a byte store and an APDU transport, made of a
 * transmitter and a response parser, into SecureElementConnectionImpl. Each call to either create
 * method builds fresh objects and returns them. The public static fields feed arithmetic checks
 * that can rewrite those fields but never change what is returned.
 */
package app.codec;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;

public final class SecureElementConnectionFactory {

    // State for the opaque checks below; it does not affect the returned connection.
    public static int limit = 14;
    public static int marker = 0;
    public static int increment = 1;
    public static int divisor = 2;

    private SecureElementConnectionFactory() { }

    public static SecureElementConnection create() {
        SecureElementConnection conn = new SecureElementConnectionImpl(
                new ApduTransport(new ApduTransmitter(), new ResponseParser()),
                new ByteStore());
        // With the default values, (14 + 1) * 14 = 210 and 210 % 2 = 0, which equals marker, so
        // the block is skipped.
        if ((limit + increment) * limit % divisor != marker) {
            int unused = 1 + 2;
            limit = getEleven();
            marker = 29;
        }
        try {
            return conn;
        } catch (Exception e) {
            throw e;
        }
    }

    public static int getEleven() {
        return 11;
    }

    public static SecureElementConnection create(String name) {
        int bound = limit;
        switch (bound * (bound + increment) % divisor) {
        case 0:
            break;
        default:
            int preUnused = 1 + 2;
            limit = 32;
            marker = getEleven();
            break;
        }
        SecureElementConnection conn = new SecureElementConnectionImpl(
                new ApduTransport(new ApduTransmitter(), new ResponseParser()),
                new ByteStore());
        try {
            return conn;
        } catch (Exception e) {
            throw e;
        }
    }

}
