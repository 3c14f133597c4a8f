package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.Select;
import com.assaabloy.seos.access.SessionParameters;

import java.util.List;

/**
 * The mobile keys of this device: the credential on the secure element and the sessions readers open to it.
 */
public interface MobileKeys {
    /** Parameters of an administration session: the Seos applet with its global ADF selected. */
    SessionParameters ADMIN_SESSION_PARAMS = new SessionParameters.Builder()
            .setSelection(Select.selectGlobalAdf())
            .build();

    /**
     * Opens a session in which a reader talks to the mobile key credential.
     *
     * @throws MobileKeysException if the secure element cannot be reached
     */
    ReaderSession openReaderSession() throws MobileKeysException;

    /** Reads the secure element's state back into its store once a reader is done with it. */
    void scheduleReadback();

    /**
     * @return the mobile keys on the credential, with their metadata
     * @throws MobileKeysException if no session could be opened on the credential
     */
    List<MobileKey> listMobileKeys() throws MobileKeysException;

    /**
     * @return the endpoint parameters and required environment of the credential
     * @throws MobileKeysException if no session could be opened on the credential
     */
    EndpointInfo getEndpointInfo() throws MobileKeysException;
}
