// Stand-in for the credential access library (com.assaabloy.seos.access), which no registry serves:
// a session with the credential: selects the applet (and an ADF) as its parameters say, then executes commands.
package com.assaabloy.seos.access;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.commands.Command;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.util.SeosConstants;
import com.assaabloy.seos.access.util.SeosException;

import java.io.IOException;

public class Session {
    /** Carries command APDUs to the credential and brings back its answers. */
    public interface Transceiver {
        ApduResult transceive(ApduCommand command) throws IOException;
    }

    private final Transceiver transceiver;
    private final ApduResult selectionResult;
    private boolean open = true;

    private Session(Transceiver transceiver, ApduResult selectionResult) {
        this.transceiver = transceiver;
        this.selectionResult = selectionResult;
    }

    /**
     * Selects the Seos applet, then what the parameters select.
     *
     * @throws SessionException when the credential refuses a selection or cannot be reached
     */
    public static Session open(Transceiver transceiver, SessionParameters parameters) throws SessionException {
        try {
            ApduResult selection = select(transceiver, SeosApduFactory.selectAidCommand(SeosConstants.getSeosAppletAid()));
            ApduCommand adfCommand = parameters.selection().adfCommand(parameters.privacyKeyset());
            if (adfCommand != null) {
                selection = select(transceiver, adfCommand);
            }
            return new Session(transceiver, selection);
        } catch (IOException e) {
            throw new SessionException("Credential not reachable", e);
        }
    }

    private static ApduResult select(Transceiver transceiver, ApduCommand command) throws IOException, SessionException {
        ApduResult answer = transceiver.transceive(command);
        if (answer == null || !StatusWord.NO_ERROR.equals(answer.status())) {
            throw new SessionException("Selection refused: " + (answer == null ? "no answer" : answer.status().toHexString()));
        }
        return answer;
    }

    /** The credential's answer to this session's last selection. */
    public ApduResult selectionResult() {
        return selectionResult;
    }

    public CommandResult execute(Command command) {
        if (!open) {
            throw new SeosException("Session is closed");
        }
        try {
            return command.result(transceiver.transceive(command.toApdu()));
        } catch (IOException e) {
            throw new SeosException("Command failed", e);
        }
    }

    public boolean isOpen() {
        return open;
    }

    public void close() {
        open = false;
    }
}
