package app.codec;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.IOException;

/**
 * Opens sessions with the credential applet on a secure element connection, opening the connection first when
 * it is closed.
 */
public class SecureElementSessionOpener implements SessionOpener {
    private final SecureElementConnection connection;

    public SecureElementSessionOpener(SecureElementConnection connection) {
        this.connection = connection;
    }

    @Override
    public Session openSession(SessionParameters parameters) throws SessionException {
        synchronized (connection) {
            if (!connection.isConnectionOpen()) {
                connection.open();
            }
        }
        try {
            // the connection answers a SELECT of the applet with the answer of this select
            connection.select(SeosConstants.getSeosAppletAid());
        } catch (IOException e) {
            throw new SessionException("Credential applet not selectable", e);
        }
        return Session.open(connection::send, parameters);
    }
}
