package com.assaabloy.mobilekeys.api.session;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

/**
 * A session with the mobile key credential for a reader: passes the reader's command APDUs to the credential
 * and returns its answers.
 */
public interface ReaderSession {
    /**
     * @return true until the session is closed
     */
    boolean isSessionOpen();

    /**
     * @return the credential's answer to the command
     */
    ApduResult process(ApduCommand command);

    void close();
}
