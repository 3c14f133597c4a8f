/*
 * Tests ReaderApduChannel, which opens a reader session through MobileKeysImpl and answers reader
 * commands. The channel answers SELECT of the applet AID itself and passes other commands to the
 * applet the test installs. Without an open session, sendApdu fails with FILE_NOT_FOUND and
 * transmit fails unchecked. A malformed command is answered with WRONG_LENGTH and logged as a
 * ReaderErrorEvent in the KeyDataStore given to MobileKeysImpl. A MobileKeys whose
 * openReaderSession throws makes openSession fail with UNKNOWN.
 */
package app.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.domain.EndpointParameters;
import com.assaabloy.seos.access.util.SeosConstants;
import com.assaabloy.seos.applet.SeosApplet;

import java.util.List;

import org.junit.After;
import org.junit.Test;

public class ReaderApduChannelTest {
    private static final byte[] ENDPOINT = {0x01, 0x02, 0x03};
    private static final byte[] AID = SeosConstants.getSeosAppletAid();

    /**
     * Receives the events raised while the channel runs. The third test reads its first entry.
     */
    private final KeyDataStore events = new KeyDataStore();
    private final ChannelListener listener = new ChannelListener() { };
    private final MobileKeys mobileKeys =
            new MobileKeysImpl(SecureElementConnectionFactory.create(), events, null, null);

    @After
    public void removeApplet() {
        // SeosApplet.install sets up state that lasts beyond one test, so removing it after each
        // test keeps one test's keys and objects out of the next.
        SeosApplet.uninstall();
    }

    @Test
    public void channelAnswersSelectItselfAndPassesOtherCommandsToTheCredential() {
        SeosApplet.install().putObject(EndpointParameters.TAG, ENDPOINT);
        ReaderApduChannel channel = new ReaderApduChannel(mobileKeys, listener);
        // activate returns null when the session opens.
        assertNull(channel.activate());
        assertTrue(channel.isSessionOpen());

        ApduResult select = new ApduResult(channel.transmit(SeosApduFactory.selectAidCommand(AID).toBytes()));
        assertEquals(StatusWord.NO_ERROR, select.status());
        byte[] fci = select.data();
        // Only the tail of the FCI is compared with the AID, because the leading bytes of the
        // answer are not checked.
        assertArrayEquals(AID, java.util.Arrays.copyOfRange(fci, fci.length - AID.length, fci.length));

        byte[] getData = SeosApduFactory.getDataCommand(EndpointParameters.TAG.toBytes()).toBytes();
        ApduResult endpoint = new ApduResult(channel.transmit(getData));
        assertEquals(StatusWord.NO_ERROR, endpoint.status());
        // The GET DATA answer is the TLV encoding of the stored endpoint bytes, not the raw three
        // bytes.
        assertArrayEquals(new EndpointParameters(ENDPOINT).tlvEncode(), endpoint.data());

        channel.close();
        assertFalse(channel.isSessionOpen());
    }

    @Test
    public void transmitWithoutSessionIsFileNotFound() {
        ReaderApduChannel channel = new ReaderApduChannel(mobileKeys, listener);
        try {
            // No activate call was made, so no session exists and the checked StatusWordException
            // carries FILE_NOT_FOUND.
            channel.sendApdu(SeosApduFactory.selectAidCommand(AID).toBytes());
            fail("no session");
        } catch (StatusWordException e) {
            assertEquals(StatusWord.FILE_NOT_FOUND, e.getStatusWord());
        }
        try {
            channel.transmit(SeosApduFactory.selectAidCommand(AID).toBytes());
            fail("no session");
        } catch (ChannelRuntimeException expected) {
            // the status word exception handed on unchecked
        }
    }

    @Test
    public void otherAidIsNotFoundAndBadCommandIsWrongLengthAndReported() {
        SeosApplet.install().putObject(EndpointParameters.TAG, ENDPOINT);
        ReaderApduChannel channel = new ReaderApduChannel(mobileKeys, listener);
        channel.activate();
        // This AID differs from the applet's, so the answer is only the two status bytes, with no
        // FCI.
        byte[] otherAid = {(byte) 0xA0, 0x00, 0x00, 0x00, 0x01};
        assertArrayEquals(StatusWord.FILE_NOT_FOUND.toBytes(),
                channel.transmit(SeosApduFactory.selectAidCommand(otherAid).toBytes()));

        // A two-byte command is shorter than the four-byte CLA INS P1 P2 header of an ISO 7816
        // command APDU. It gets WRONG_LENGTH instead of an exception.
        assertArrayEquals(StatusWord.WRONG_LENGTH.toBytes(), channel.transmit(new byte[] {0x00, 0x01}));
        // The error is logged as a ReaderErrorEvent that carries the listener the channel was
        // built with.
        ReaderErrorEvent event = (ReaderErrorEvent) events.getEvents().get(0);
        assertSame(listener, event.getListener());
        channel.close();
    }

    @Test
    public void failingOpenIsUnknownStatus() {
        // The openReaderSession of this MobileKeys always throws. The other methods are never
        // reached in this test.
        MobileKeys unreachable = new MobileKeys() {
            @Override
            public ReaderSession openReaderSession() throws MobileKeysException {
                throw new MobileKeysException("unreachable");
            }

            @Override
            public void scheduleReadback() {
            }

            @Override
            public List<MobileKey> listMobileKeys() {
                return null;
            }

            @Override
            public EndpointInfo getEndpointInfo() {
                return null;
            }
        };
        try {
            // openSession turns the MobileKeysException into a StatusWordException with UNKNOWN.
            new ReaderApduChannel(unreachable, listener).openSession();
            fail("open failed");
        } catch (StatusWordException e) {
            assertEquals(StatusWord.UNKNOWN, e.getStatusWord());
        }
    }
}
