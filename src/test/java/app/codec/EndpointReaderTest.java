/*
 * Runs EndpointReader, through a secure element session, against a SeosApplet that each test
 * installs. The tests check what openEndpointInfo makes of the stored endpoint parameters and the
 * environment data object, given different own environments. The @After hook uninstalls the
 * applet, so each test starts with none.
 */
package app.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.mobilekeys.api.tsm.Environment;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.domain.EndpointParameters;
import com.assaabloy.seos.applet.SeosApplet;

import org.junit.After;
import org.junit.Test;

public class EndpointReaderTest {
    private static final byte[] ENDPOINT = {0x10, 0x20, 0x30};

    @After
    public void removeApplet() {
        SeosApplet.uninstall();
    }

    /**
     * The config reports HCE and NFC features with NFC switched off; own is the caller's
     * environment and may be null.
     */
    private static EndpointInfo read(Environment own) throws Exception {
        SecureStoreConfig config = new SecureStoreConfig() {
            public boolean hasHceFeature() {
                return true;
            }

            public boolean hasNfcFeature() {
                return true;
            }

            public boolean isNfcEnabled() {
                return false;
            }
        };
        return new EndpointReader(new SecureElementSessionOpener(SecureElementConnectionFactory.create()), config, own)
                .openEndpointInfo();
    }

    @Test
    public void readsEndpointParametersAndRequiredEnvironment() throws Exception {
        SeosApplet applet = SeosApplet.install();
        applet.putObject(EndpointParameters.TAG, ENDPOINT);
        applet.putObject(SeosObjectWrapper.DATA_OBJECT, new byte[] {2});
        EndpointInfo info = read(null);
        assertArrayEquals(ENDPOINT, info.getEndpointParameters().seosData());
        // With no own environment, the environment comes from the single byte stored in the data
        // object.
        assertEquals(new Environment(2), info.getEnvironment());
        assertEquals(StatusWord.NO_ERROR, info.getSelectionResult().status());

        applet.putObject(SeosObjectWrapper.DATA_OBJECT, new byte[] {4});
        Environment own = new Environment(4);
        // When the stored environment matches own, the same instance that was passed in comes
        // back, not a new equal one.
        assertSame(own, read(own).getEnvironment());
    }

    @Test
    public void environmentRulesAndMissingObjects() throws Exception {
        try {
            // With no applet installed, reading fails with SecureElementException rather than
            // ApiException.
            read(null);
            fail("blank credential gave endpoint info");
        } catch (SecureElementException expected) {
            // genesis session: no endpoint parameters
        }
        SeosApplet applet = SeosApplet.install();
        applet.putObject(EndpointParameters.TAG, ENDPOINT);
        EndpointInfo info = read(new Environment(3));
        // Without the data object, the required environment is the NONE marker and no environment
        // is set, even with own set to 3.
        assertSame(SeosObjectWrapper.NONE, info.getRequiredEnvironment());
        assertNull(info.getEnvironment());
        applet.putObject(SeosObjectWrapper.DATA_OBJECT, new byte[] {2});
        // Stored 2 against own 3 is refused, and stored 4 is refused with no own environment,
        // although stored 2 with no own environment was accepted above.
        assertEndpointError(new Environment(3));
        applet.putObject(SeosObjectWrapper.DATA_OBJECT, new byte[] {4});
        assertEndpointError(null);
    }

    private static void assertEndpointError(Environment own) throws Exception {
        try {
            read(own);
            fail("environment accepted");
        } catch (ApiException e) {
            assertEquals(InternalErrorCode.ENDPOINT_ERROR, e.getCode());
        }
    }
}
