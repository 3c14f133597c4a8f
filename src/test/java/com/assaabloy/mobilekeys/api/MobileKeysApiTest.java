/*
 * Tests the MobileKeysApi singleton end to end against the installed applet. After initialize, its
 * MobileKeys lists the keys and endpoint data, and its controller returns the scan configuration
 * it was given. Keys and the OTP counter must also stay correct through repeated reader sessions,
 * each followed by a readback.
 */
package com.assaabloy.mobilekeys.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.net.Uri;

import app.codec.MobileKeysImpl;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.hce.NfcParameters;
import com.assaabloy.mobilekeys.api.network.NetworkParameters;
import com.assaabloy.mobilekeys.api.network.NetworkReaderController;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.domain.EndpointParameters;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.util.SeosConstants;
import com.assaabloy.seos.applet.SeosApplet;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MobileKeysApiTest {
    @After
    public void removeApplet() {
        SeosApplet.uninstall();
    }

    /** Initializes the entry as an app does, with no network reader and no own environment. */
    public static MobileKeysApi initialize(ScanConfiguration scan) {
        MobileKeysApi api = MobileKeysApi.getInstance();
        // This network controller reports no configuration and ignores every opening.
        NetworkReaderController network = new NetworkReaderController() {
            public NetworkParameters networkConfiguration() {
                return null;
            }

            public void openNetworkReader(Uri reader) {
            }
        };
        // The trailing null is the environment argument.
        api.initialize(RuntimeEnvironment.getApplication(), scan, new NfcParameters(), network, null);
        return api;
    }

    @Test
    public void entryReachesTheCredentialOfItsSecureElement() throws Exception {
        Oid oid = new Oid(new byte[] {0x2B, 0x06, 0x01});
        SeosApplet applet = SeosApplet.install();
        applet.addKey(oid, null, null);
        applet.putObject(EndpointParameters.TAG, new byte[] {7});
        // The trigger and listener are null because no scanning happens in these tests.
        ScanConfiguration scan = new ScanConfiguration(null, ScanConfiguration.BluetoothMode.CENTRAL, false, null);

        MobileKeysApi api = initialize(scan);
        // The applet holds a single key, so the first listed key must carry its OID.
        assertEquals(oid, api.getMobileKeys().listMobileKeys().get(0).getIdentifier().oid());
        assertArrayEquals(new byte[] {7}, api.getMobileKeys().getEndpointInfo().getEndpointParameters().seosData());
        // The controller returns the very ScanConfiguration object passed to initialize.
        assertSame(scan, api.getReaderConnectionController().getScanConfiguration());
    }

    @Test
    public void keysStayReadableAfterAReaderSessionAndItsReadback() throws Exception {
        SeosApplet applet = SeosApplet.install();
        // RFC 4226 appendix D: secret "12345678901234567890", counters 0 and 1
        applet.addKey(new Oid(new byte[] {0x2B, 0x06, 0x01}), null,
                "12345678901234567890".getBytes(StandardCharsets.US_ASCII));
        applet.addKey(new Oid(new byte[] {0x2B, 0x06, 0x02}), null, null);
        MobileKeysImpl mobileKeys = (MobileKeysImpl) initialize(
                new ScanConfiguration(null, ScanConfiguration.BluetoothMode.CENTRAL, false, null)).getMobileKeys();
        List<MobileKey> keys = mobileKeys.listMobileKeys();
        // The OID prints in dotted form: 0x2B is 43 = 1 * 40 + 3, giving the arcs 1.3, and the
        // next two bytes give 6 and 1.
        assertEquals("MobileKey[1.3.6.1]", keys.get(0).toString());
        // This first read uses counter 0.
        assertEquals("755224", mobileKeys.otpReader(keys.get(0)).readOtpValue());

        // Two rounds show that a session and a readback still work after an earlier round.
        for (int round = 0; round < 2; round++) {
            ReaderSession session = mobileKeys.openReaderSession();
            assertEquals(StatusWord.NO_ERROR,
                    session.process(SeosApduFactory.selectAidCommand(SeosConstants.getSeosAppletAid())).status());
            session.close();
            // After the session closes and readback is scheduled, the key list must print the same
            // as before any session.
            mobileKeys.scheduleReadback();
            assertEquals(keys.toString(), mobileKeys.listMobileKeys().toString());
        }
        // The sessions and readbacks neither used up nor reset the counter, so this second read
        // uses counter 1.
        assertEquals("287082", mobileKeys.otpReader(keys.get(0)).readOtpValue());
    }
}
