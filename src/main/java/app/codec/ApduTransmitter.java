package app.codec;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.applet.SeosApplet;

import java.io.IOException;

/**
 * The runtime of the software secure element: installs the credential applet and hands it the APDUs.
 */
public class ApduTransmitter {
    private SeosApplet applet;

    /** Installs the credential applet, or takes the one already installed. */
    public void install() {
        applet = SeosApplet.install();
    }

    public void uninstall() {
        SeosApplet.uninstall();
        applet = null;
    }

    /** SELECT by AID, P2 as given (0x00 first, 0x81 next occurrence). */
    public ApduResult select(byte[] aid, byte p2) throws IOException {
        return transmit(new ApduCommand(0x00, 0xA4, 0x04, p2, aid, 256));
    }

    public ApduResult transmit(ApduCommand command) throws IOException {
        if (applet == null) {
            throw new IOException("No applet installed");
        }
        return new ApduResult(applet.process(command.toBytes()));
    }
}
