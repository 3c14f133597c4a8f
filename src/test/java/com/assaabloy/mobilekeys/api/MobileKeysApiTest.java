package com.assaabloy.mobilekeys.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.net.Uri;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.hce.NfcParameters;
import com.assaabloy.mobilekeys.api.network.NetworkParameters;
import com.assaabloy.mobilekeys.api.network.NetworkReaderController;
import com.assaabloy.seos.access.domain.EndpointParameters;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.applet.SeosApplet;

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

    @Test
    public void entryReachesTheCredentialOfItsSecureElement() throws Exception {
        Oid oid = new Oid(new byte[] {0x2B, 0x06, 0x01});
        SeosApplet applet = SeosApplet.install();
        applet.addKey(oid, null, null);
        applet.putObject(EndpointParameters.TAG, new byte[] {7});
        ScanConfiguration scan = new ScanConfiguration(null, ScanConfiguration.BluetoothMode.CENTRAL, false, null);

        MobileKeysApi api = MobileKeysApi.getInstance();
        NetworkReaderController network = new NetworkReaderController() {
            public NetworkParameters networkConfiguration() {
                return null;
            }

            public void openNetworkReader(Uri reader) {
            }
        };
        api.initialize(RuntimeEnvironment.getApplication(), scan, new NfcParameters(), network, null);
        assertEquals(oid, api.getMobileKeys().listMobileKeys().get(0).getIdentifier().oid());
        assertArrayEquals(new byte[] {7}, api.getMobileKeys().getEndpointInfo().getEndpointParameters().seosData());
        assertSame(scan, api.getReaderConnectionController().getScanConfiguration());
    }
}
