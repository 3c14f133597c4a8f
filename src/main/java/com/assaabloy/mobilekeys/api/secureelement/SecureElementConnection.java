package com.assaabloy.mobilekeys.api.secureelement;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

import java.io.IOException;

/**
 * A connection to the secure element that holds the mobile key credential.
 */
public interface SecureElementConnection {
    /** How an uninstall ended. */
    enum UninstallResult {
        OK,
        FAILED
    }

    void open();

    void close();

    boolean isConnectionOpen();

    String getName();

    boolean requiresSelectAid();

    ApduResult select(byte[] aid) throws IOException;

    /** @param next select the next application matching the AID */
    ApduResult select(byte[] aid, boolean next) throws IOException;

    UninstallResult uninstall(AsynchronousUninstallParameters uninstallParameters);

    ApduResult send(ApduCommand apduCommand) throws IOException;

    void registerListener(SecureElementListener listener);

    void unregisterListener(SecureElementListener listener);

    /** Removes the stored credential data. */
    boolean removeVault();
}
