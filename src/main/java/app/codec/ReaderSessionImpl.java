package app.codec;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

import java.io.IOException;

/**
 * A reader's session with the mobile key credential: each command goes to the credential applet on the secure
 * element, which has been selected when the session opened.
 */
public class ReaderSessionImpl implements ReaderSession {
    private final SecureElementConnection connection;
    private boolean open = true;

    public ReaderSessionImpl(SecureElementConnection connection) {
        this.connection = connection;
    }

    @Override
    public boolean isSessionOpen() {
        return open;
    }

    @Override
    public ApduResult process(ApduCommand command) {
        if (!open) {
            throw new IllegalStateException("Reader session closed");
        }
        try {
            return connection.send(command);
        } catch (IOException e) {
            throw new SecureElementException("Command not delivered", e);
        }
    }

    @Override
    public void close() {
        open = false;
    }
}
