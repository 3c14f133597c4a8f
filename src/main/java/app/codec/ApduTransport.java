package app.codec;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.IOException;

/**
 * The software secure element: installs the storage applet (the memory that is saved between sessions) and the
 * credential applet, opens, selects, transmits and uninstalls.
 */
public class ApduTransport {
    /** Number of 32 KB chunks the storage applet may allocate after its first page. */
    private static final short CAPACITY = 32;

    private final ApduTransmitter transmitter;
    private final AbstractAesCodec config;
    private AppletHandle memory;
    private boolean open;
    private byte p2;

    public ApduTransport(ApduTransmitter transmitter, ResponseParser config) {
        this.transmitter = transmitter;
        this.config = config;
    }

    public ApduTransport(ElementSession config) {
        this.transmitter = new ApduTransmitter();
        this.config = config;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Installs the storage applet under the AID, unless one is installed already, and, when the saved session
     * holds data, restores it into the new applet's memory; then installs the credential applet.
     */
    public void openSession(AidSource aid, SessionSnapshot session) {
        if (memory == null) {
            installMemory(aid, session);
        }
        transmitter.install();
        open = true;
    }

    private void installMemory(AidSource aid, SessionSnapshot session) {
        byte[] id = aid.getData();
        // install parameters: AID length, AID, control info (length 1, one byte), applet data (length 2, capacity)
        byte[] install = new byte[id.length + 6];
        install[0] = (byte) id.length;
        System.arraycopy(id, 0, install, 1, id.length);
        install[id.length + 1] = 1;
        install[id.length + 3] = 2;
        install[id.length + 4] = (byte) (CAPACITY >> 8);
        install[id.length + 5] = (byte) CAPACITY;
        AppletHandle.process(install, (short) 0, (byte) install.length);
        memory = (AppletHandle) AbstractCodec.lookup(new CodecLayer(id, (short) 0, (byte) id.length));
        if (session.hasChunks() || session.hasKey()) {
            memory.init(session, config);
        }
    }

    /** The storage applet's memory; it stays readable after {@link #disconnect()}. */
    public AppletHandle openChannel() {
        return memory;
    }

    public void disconnect() {
        open = false;
    }

    public void setP2(byte p2) {
        this.p2 = p2;
    }

    /** SELECT of the credential applet with the P2 set last. */
    public ApduResult selectApplet() throws IOException {
        return transmitter.select(SeosConstants.getSeosAppletAid(), p2);
    }

    public ApduResult transmit(ApduCommand command) throws IOException {
        if (!open) {
            throw new IOException("Secure element not open");
        }
        return transmitter.transmit(command);
    }

    public void uninstall() throws IOException {
        if (memory == null) {
            throw new IOException("Nothing installed");
        }
        transmitter.uninstall();
        memory = null;
        open = false;
    }
}
