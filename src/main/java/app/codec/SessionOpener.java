package app.codec;

import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.SessionParameters;

/**
 * Opens sessions with the mobile key credential.
 */
public interface SessionOpener {
    Session openSession(SessionParameters parameters) throws SessionException;
}
