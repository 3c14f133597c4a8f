/*
 * Implements MobileKeys over one shared SecureElementConnection. openReaderSession opens the
 * connection if needed, selects the Seos applet and wraps the connection in a ReaderSessionImpl.
 * Key listing, endpoint info and OTP reading go through a SecureElementSessionOpener built on that
 * same connection, and scheduleReadback closes it. Opening and closing synchronize on the
 * connection object, so each is-open check runs together with the open or close it guards. Library
 * failures are rethrown as MobileKeysException with the cause kept.
 */
package app.codec;

import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.mobilekeys.api.tsm.Environment;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.IOException;
import java.util.List;

/**
 * The library's mobile keys: the credential on the secure element, reached through sessions, and the store that
 * collects the events of its stored data.
 */
public class MobileKeysImpl implements MobileKeys {
    private final SecureElementConnection secureElement;
    private final SessionOpener sessionOpener;
    private final KeyDataStore keyDataStore;
    private final SecureStoreConfig secureStoreConfig;
    private final Environment environment;

    /**
     * @param environment the caller's own environment, or null
     */
    public MobileKeysImpl(SecureElementConnection secureElement, KeyDataStore keyDataStore,
            SecureStoreConfig secureStoreConfig, Environment environment) {
        this.secureElement = secureElement;
        // The opener is built on the same connection object that openReaderSession and
        // scheduleReadback open and close.
        this.sessionOpener = new SecureElementSessionOpener(secureElement);
        this.keyDataStore = keyDataStore;
        this.secureStoreConfig = secureStoreConfig;
        // May be null; it is passed as is to EndpointReader.
        this.environment = environment;
    }

    @Override
    public ReaderSession openReaderSession() throws MobileKeysException {
        try {
            synchronized (secureElement) {
                if (!secureElement.isConnectionOpen()) {
                    secureElement.open();
                }
            }
            // Selection runs outside the lock, once the connection is known to be open; any status
            // other than NO_ERROR stops here, with the status in hex in the message.
            ApduResult selection = secureElement.select(SeosConstants.getSeosAppletAid());
            if (!StatusWord.NO_ERROR.equals(selection.status())) {
                throw new MobileKeysException("Credential applet not selectable: " + selection.status().toHexString());
            }
            return new ReaderSessionImpl(secureElement);
        } catch (IOException | RuntimeException e) {
            throw new MobileKeysException("Secure element not reachable", e);
        }
    }

    /** Closes the secure element connection, which saves the applet memory into its store. */
    @Override
    public void scheduleReadback() {
        synchronized (secureElement) {
            if (secureElement.isConnectionOpen()) {
                secureElement.close();
            }
        }
    }

    @Override
    public List<MobileKey> listMobileKeys() throws MobileKeysException {
        try {
            // A new lister is made on each call, so the keys are read through the opener every
            // time.
            return new MobileKeyLister(sessionOpener).getMobileKeysWithMetadata();
        } catch (SessionException | SecureElementException | ApiException e) {
            throw new MobileKeysException("Mobile keys not readable", e);
        }
    }

    @Override
    public EndpointInfo getEndpointInfo() throws MobileKeysException {
        try {
            return new EndpointReader(sessionOpener, secureStoreConfig, environment).openEndpointInfo();
        } catch (SessionException | SecureElementException | ApiException e) {
            throw new MobileKeysException("Endpoint info not readable", e);
        }
    }

    /** @return the reader of the OTP of one of the keys */
    public SeosOtpReader otpReader(MobileKey mobileKey) {
        // Built anew for the given key on each call.
        return new SeosOtpReader(sessionOpener, mobileKey);
    }

    /** Where errors of reader sessions are reported. */
    public KeyDataStore eventReporter() {
        // Returns the same store as getKeyDataStore.
        return keyDataStore;
    }

    public KeyDataStore getKeyDataStore() {
        return keyDataStore;
    }
}
