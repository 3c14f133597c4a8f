/*
 * Reads one-time-password data from a Seos mobile key through the secure element. Each read builds
 * session parameters that select the key's ADF by its OID, with a disabled privacy keyset on
 * KEY_0. It then opens a session through the SessionOpener, executes one get-object command and
 * checks the result status. It then requires response data and casts that data to the expected
 * type. A session lives only for one call and is closed in a finally block, so nothing but the
 * opener and key is shared between calls.
 */
package app.codec;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.seos.access.Select;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.auth.DisabledPrivacyKeyset;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.commands.SeosObjects;
import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.OtpCounter;
import com.assaabloy.seos.access.domain.OtpValue;

/**
 * Utility class for reading OTP (One-Time Password) values and counters
 * from a SEOS secure element.
 */
public class SeosOtpReader {
    /**
     * Supplies a new session for each read, and this class closes every session it gets.
     */
    private final SessionOpener sessionOpener;
    private final MobileKey mobileKey;

    public SeosOtpReader(SessionOpener sessionOpener, MobileKey mobileKey) {
        this.sessionOpener = sessionOpener;
        this.mobileKey = mobileKey;
    }

    /**
     * Reads the current OTP value from the secure element.
     * @return The formatted OTP value.
     * @throws SessionException If an error occurs during the session.
     */
    public String readOtpValue() throws SessionException {
        Session session = null;
        try {
            // Extended ADF selection uses the OID from the mobile key's identifier, so a read only
            // reaches that key's application.
            SessionParameters.Builder sessionParams = new SessionParameters.Builder()
                    .setSelection(Select.extendedSelectAdf(mobileKey.getIdentifier().oid()))
                    .setPrivacyKeyset(new DisabledPrivacyKeyset(KeyNumber.KEY_0));

            session = sessionOpener.openSession(sessionParams.build());
            CommandResult result = session.execute(Commands.getSeosObject(SeosObjects.OTP_VALUE));
            
            // Runs before the data check, so a failed command is reported through ResultChecker
            // rather than as missing data.
            ResultChecker.check(result, StringDecoder.decodeKey("", (char)(0x13f10f9f ^ CharKeyFour.keyMaskC()), (char)(0x6e682f38 ^ CharKeyTwo.keyMaskA()), (char)(0x4199d28d ^ CharKeyStore.keyMaskB())));

            // A passing status can still come back with no payload, and that case becomes a
            // SecureElementException naming the mobile key.
            if (!result.hasResponseData()) {
                throw new SecureElementException(StringDecoder.decodeKey("", (char)(0x13f10ffe ^ CharKeyFour.keyMaskC()), (char)(0x4199d269 ^ CharKeyStore.keyMaskB()), (char)(0x26bf2761 ^ CharKeyLookup.keyMaskD())) + mobileKey);
            }

            // The cast expects an OTP_VALUE response to hold an OtpValue; any other type would
            // raise ClassCastException.
            return ((OtpValue)result.responseData()).formatted();
        } finally {
            // Null when building parameters or opening the session threw, leaving nothing to
            // close; otherwise the session is closed on success and on every exception.
            if (session != null) {
                session.close();
            }
        }
    }

    /**
     * Reads the current OTP counter from the secure element.
     * @return The OTP counter value.
     * @throws SessionException If an error occurs during the session.
     */
    public long readOtpCounter() throws SessionException {
        Session session = null;
        try {
            SessionParameters.Builder sessionParams = new SessionParameters.Builder()
                    .setSelection(Select.extendedSelectAdf(mobileKey.getIdentifier().oid()))
                    .setPrivacyKeyset(new DisabledPrivacyKeyset(KeyNumber.KEY_0));

            session = sessionOpener.openSession(sessionParams.build());
            // Same flow as readOtpValue, except the object requested is OTP_COUNTER_VALUE and the
            // payload is read as an OtpCounter.
            CommandResult result = session.execute(Commands.getSeosObject(SeosObjects.OTP_COUNTER_VALUE));
            
            ResultChecker.check(result, StringDecoder.decode("", (char)(0x6e682fae ^ CharKeyTwo.keyMaskA()), (char)(0x6e682fee ^ CharKeyTwo.keyMaskA())));

            if (!result.hasResponseData()) {
                throw new SecureElementException(StringDecoder.decode("", (char)(0x4199d2d7 ^ CharKeyStore.keyMaskB()), (char)(0x13f10fc6 ^ CharKeyFour.keyMaskC())) + mobileKey);
            }

            return ((OtpCounter)result.responseData()).counter();
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }
}
