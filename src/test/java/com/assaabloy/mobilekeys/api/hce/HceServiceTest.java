/*
 * Installs the Seos applet with one key and endpoint data, then initializes MobileKeysApi with no
 * manual trigger or listener. Raw APDUs are sent through HceService.processCommandApdu as a reader
 * would, and each contact checks that SELECT of the applet AID and GET DATA of the endpoint tag
 * answer NO_ERROR. The loop runs two contacts with a link-loss deactivation between them, so the
 * second contact must be answered like the first.
 */
package com.assaabloy.mobilekeys.api.hce;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.nfc.cardemulation.HostApduService;

import com.assaabloy.mobilekeys.api.MobileKeysApiTest;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.domain.EndpointParameters;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.util.SeosConstants;
import com.assaabloy.seos.applet.SeosApplet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HceServiceTest {
    private static final byte[] AID = SeosConstants.getSeosAppletAid();
    /**
     * Stored in the applet under EndpointParameters.TAG and expected back TLV-encoded from GET
     * DATA.
     */
    private static final byte[] ENDPOINT = {0x01, 0x02, 0x03};

    @After
    public void removeApplet() {
        // Uninstalls after each test so the next install starts with an empty applet.
        SeosApplet.uninstall();
    }

    @Test
    public void eachContactWithAReaderIsAnsweredByTheCredential() {
        SeosApplet applet = SeosApplet.install();
        // Adds a single key under a short OID, with null for the other two arguments.
        applet.addKey(new Oid(new byte[] {0x2B, 0x06, 0x01}), null, null);
        applet.putObject(EndpointParameters.TAG, ENDPOINT);
        MobileKeysApiTest.initialize(new ScanConfiguration(null, ScanConfiguration.BluetoothMode.CENTRAL, false, null));
        HceService service = Robolectric.buildService(HceService.class).create().get();

        for (int contact = 0; contact < 2; contact++) {
            ApduResult select = new ApduResult(service.processCommandApdu(
                    SeosApduFactory.selectAidCommand(AID).toBytes(), null));
            assertEquals(StatusWord.NO_ERROR, select.status());
            byte[] fci = select.data();
            // Only the last AID.length bytes of the select answer are compared, as they must equal
            // the applet AID.
            assertArrayEquals(AID, java.util.Arrays.copyOfRange(fci, fci.length - AID.length, fci.length));

            ApduResult endpoint = new ApduResult(service.processCommandApdu(
                    SeosApduFactory.getDataCommand(EndpointParameters.TAG.toBytes()).toBytes(), null));
            assertEquals(StatusWord.NO_ERROR, endpoint.status());
            assertArrayEquals(new EndpointParameters(ENDPOINT).tlvEncode(), endpoint.data());
            // Link loss ends this contact, and the next pass repeats the SELECT against the same
            // service.
            service.onDeactivated(HostApduService.DEACTIVATION_LINK_LOSS);
        }
    }
}
