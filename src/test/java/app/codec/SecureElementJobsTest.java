/*
 * Tests the jobs that run against the secure element. SecureElementConnectionImpl sends commands
 * over an ApduTransport and keeps its memory in a ByteStore. MobileKeyLister lists the keys,
 * SeosOtpReader reads OTPs, MobileKeysImpl opens reader sessions, and SecureSessionFactory builds
 * session key sets. Each job gets its own SecureElementSessionOpener from opener(), and the applet
 * a test installs is removed after that test.
 */
package app.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;
import com.assaabloy.seos.access.crypto.KeyDerivationResult;
import com.assaabloy.seos.access.crypto.SessionEstablishmentResult;
import com.assaabloy.seos.access.domain.EndpointParameters;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.util.SeosConstants;
import com.assaabloy.seos.applet.SeosApplet;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;

public class SecureElementJobsTest {
    /**
     * The two OIDs differ only in their last arc, so the lister's order can be checked: KEY_A
     * comes first and KEY_B second.
     */
    private static final Oid KEY_A = new Oid(new byte[] {0x2B, 0x06, 0x01, 0x04, 0x01, 0x01});
    private static final Oid KEY_B = new Oid(new byte[] {0x2B, 0x06, 0x01, 0x04, 0x01, 0x02});
    private static final byte[] ENDPOINT = {0x01, 0x02, 0x03};

    @After
    public void removeApplet() {
        SeosApplet.uninstall();
    }

    /**
     * Every call builds a new opener over a fresh SecureElementConnectionFactory.create() result,
     * so each lister or OTP reader works on its own connection.
     */
    private static SessionOpener opener() {
        return new SecureElementSessionOpener(SecureElementConnectionFactory.create());
    }

    @Test
    public void connectionSelectsSendsAndSavesItsMemoryOnClose() throws Exception {
        ByteStore store = new ByteStore();
        SecureElementConnection se = new SecureElementConnectionImpl(
                new ApduTransport(new ApduTransmitter(), new ResponseParser()), store);
        // Counts listener notifications. By the end exactly one has arrived, across open, the
        // sends and close.
        AtomicInteger changes = new AtomicInteger();
        se.registerListener(changes::incrementAndGet);
        // A send before open fails with API_SESSION_CLOSED instead of reaching the transport.
        try {
            se.send(SeosApduFactory.selectAidCommand(SeosConstants.getSeosAppletAid()));
            fail("closed connection answered");
        } catch (ApiException e) {
            assertEquals(InternalErrorCode.API_SESSION_CLOSED, e.getCode());
        }
        se.open();
        ApduResult selected = se.select(SeosConstants.getSeosAppletAid());
        assertEquals(StatusWord.NO_ERROR, selected.status());
        // A SELECT sent as a plain command returns a result equal to the one from select.
        assertEquals(selected, se.send(SeosApduFactory.selectAidCommand(SeosConstants.getSeosAppletAid())));
        // An unknown AID gives FILE_NOT_FOUND and leaves the connection open.
        assertEquals(StatusWord.FILE_NOT_FOUND, se.send(SeosApduFactory.selectAidCommand(new byte[] {1, 2})).status());
        se.close();
        assertFalse(se.isConnectionOpen());
        assertEquals(1, changes.get());
        // Closing saves the memory into the store as one chunk of 512 bytes.
        assertEquals(1, store.getSession().getChunks().length);
        assertEquals(512, store.getSession().getChunks()[0].length);
        // Uninstall returns OK the first time and FAILED the second time, and it removes the saved
        // chunks.
        assertEquals(SecureElementConnection.UninstallResult.OK, se.uninstall(new AsynchronousUninstallParameters()));
        assertEquals(SecureElementConnection.UninstallResult.FAILED, se.uninstall(new AsynchronousUninstallParameters()));
        assertFalse(store.getSession().hasChunks());
    }

    @Test
    public void listsTheKeysOfTheCredential() throws Exception {
        SeosApplet applet = SeosApplet.install();
        // Only KEY_A gets metadata. The null third argument means no OTP secret, which is the slot
        // readsTheOtpOfAKey fills.
        applet.addKey(KEY_A, "door A".getBytes(StandardCharsets.US_ASCII), null);
        applet.addKey(KEY_B, null, null);
        List<MobileKey> keys = new MobileKeyLister(opener()).getMobileKeysWithMetadata();
        assertEquals(2, keys.size());
        assertEquals(KEY_A, keys.get(0).getIdentifier().oid());
        assertEquals("door A", new String(keys.get(0).getMetadata().seosData(), StandardCharsets.US_ASCII));
        assertEquals(KEY_B, keys.get(1).getIdentifier().oid());
        // getMobileKeys leaves metadata null even for a key that has some. Only
        // getMobileKeysWithMetadata reads it.
        assertNull(new MobileKeyLister(opener()).getMobileKeys().get(0).getMetadata());
    }

    @Test
    public void listsNoKeysOfAPersonalisedCredentialAndFailsOnABlankOne() throws Exception {
        try {
            // At this point nothing is installed, so opening the session throws SessionException.
            new MobileKeyLister(opener()).getMobileKeys();
            fail("blank credential opened an admin session");
        } catch (SessionException expected) {
            // no global ADF before personalisation
        }
        // Once endpoint parameters are stored the session opens, and a credential with no keys
        // lists an empty result.
        SeosApplet.install().putObject(EndpointParameters.TAG, ENDPOINT);
        assertTrue(new MobileKeyLister(opener()).getMobileKeys().isEmpty());
    }

    @Test
    public void readsTheOtpOfAKey() throws Exception {
        // RFC 4226 appendix D: secret "12345678901234567890", counters 0 and 1
        SeosApplet.install().addKey(KEY_A, null, "12345678901234567890".getBytes(StandardCharsets.US_ASCII));
        // The reader is bound to KEY_A. Each readOtpValue uses the current counter and then
        // advances it.
        SeosOtpReader reader = new SeosOtpReader(opener(), new MobileKey(KEY_A, null));
        assertEquals("755224", reader.readOtpValue());
        assertEquals("287082", reader.readOtpValue());
        // Two reads have moved the counter from 0 to 2.
        assertEquals(2, reader.readOtpCounter());
    }

    @Test
    public void otpOfAKeyWithoutOneIsAnErrorAndAnUnknownKeyHasNoSession() throws Exception {
        SeosApplet.install().addKey(KEY_A, null, null);
        try {
            // KEY_A exists but has no OTP data, so the error is a SecureElementException whose
            // message ends with the key's toString.
            new SeosOtpReader(opener(), new MobileKey(KEY_A, null)).readOtpCounter();
            fail("OTP counter without data");
        } catch (SecureElementException expected) {
            assertTrue(expected.getMessage().endsWith(new MobileKey(KEY_A, null).toString()));
        }
        try {
            // KEY_B was never added, so opening a session on it fails before any OTP read.
            new SeosOtpReader(opener(), new MobileKey(KEY_B, null)).readOtpValue();
            fail("unknown key selected");
        } catch (SessionException expected) {
            // ADF not found
        }
    }

    @Test
    public void readerSessionAnswersFromTheCredential() throws Exception {
        SeosApplet.install().putObject(EndpointParameters.TAG, ENDPOINT);
        // The reader session is built on a fresh connection and a new KeyDataStore. The two
        // trailing nulls are the same ones ReaderApduChannelTest passes.
        MobileKeysImpl mobileKeys = new MobileKeysImpl(SecureElementConnectionFactory.create(), new KeyDataStore(),
                null, null);
        ReaderSession session = mobileKeys.openReaderSession();
        // The GET DATA command goes through the session to the applet and comes back as the
        // TLV-encoded endpoint parameters.
        ApduResult answer = session.process(SeosApduFactory.getDataCommand(EndpointParameters.TAG.toBytes()));
        assertEquals(StatusWord.NO_ERROR, answer.status());
        assertArrayEquals(new EndpointParameters(ENDPOINT).tlvEncode(), answer.data());
        session.close();
        assertFalse(session.isSessionOpen());
    }

    @Test
    public void secureSessionKeepsTheDerivedKeysInOrder() throws Exception {
        // Four distinct one-byte keys make any swap of positions visible in the assertions.
        byte[][] keys = {{1}, {2}, {3}, {4}};
        // from() keeps the KeyDerivationResult order: encryption key, MAC key, KEK encryption key
        // and KEK MAC key. It also keeps the send sequence counter.
        SecureSessionImpl session = (SecureSessionImpl) SecureSessionFactory.from(new SessionEstablishmentResult(
                EncryptionAlgorithm.AES_128, new KeyDerivationResult(keys[0], keys[1], keys[2], keys[3]), new byte[] {9}));
        assertArrayEquals(keys[0], session.getEncryptionKey());
        assertArrayEquals(keys[1], session.getMacKey());
        assertArrayEquals(keys[2], session.getKekEncryptionKey());
        assertArrayEquals(keys[3], session.getKekMacKey());
        assertArrayEquals(new byte[] {9}, session.getSendSequenceCounter());

        byte[] secret = {5, 6, 7};
        byte[] context = {8};
        // create derives the keys from the secret, the context and an 8-byte third value instead
        // of taking them ready-made.
        SecureSessionImpl derived = (SecureSessionImpl) SecureSessionFactory.create(EncryptionAlgorithm.AES_128,
                HashAlgorithm.SHA256, new SessionKeyParameters(secret, context, new byte[8]));
        // The expected MAC key is SHA-256 over the secret, then the four bytes 00 00 00 02, then
        // the context. The digest is cut to the 16 bytes of an AES-128 key.
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        sha256.update(secret);
        sha256.update(new byte[] {0, 0, 0, 2});
        sha256.update(context);
        assertArrayEquals(Arrays.copyOf(sha256.digest(), 16), derived.getMacKey());
    }
}
