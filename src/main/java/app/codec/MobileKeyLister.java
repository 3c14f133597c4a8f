/*
 * Lists the keys stored in a secure element. It opens an admin session through the injected
 * SessionOpener, runs one list command and turns each entry of the returned map into a MobileKey.
 * The two public methods differ only in whether the command asks for metadata. The session is
 * closed in a finally block whether listing succeeds or throws.
 */
package app.codec;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.domain.Metadata;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.util.SeosException;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MobileKeyLister {

    private final SessionOpener sessionOpener;

    public MobileKeyLister(SessionOpener sessionOpener) {
        this.sessionOpener = sessionOpener;
    }

    public List<MobileKey> getMobileKeys() throws SessionException {
        return loadKeys(false);
    }

    public List<MobileKey> getMobileKeysWithMetadata() throws SessionException {
        return loadKeys(true);
    }

    /**
     * secureSession stays null if openSession throws, so the finally block closes only a session
     * that was actually opened.
     */
    private List<MobileKey> loadKeys(boolean includeMetadata) throws SessionException {
        Session secureSession = null;
        try {
            secureSession = sessionOpener.openSession(MobileKeys.ADMIN_SESSION_PARAMS);
            Map<Oid, Metadata> adfs = fetchKeys(secureSession, includeMetadata);
            return toMobileKeys(adfs);
        } finally {
            if (secureSession != null) {
                secureSession.close();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Map<Oid, Metadata> fetchKeys(Session secureSession, boolean includeMetadata) {
        try {
            // The second argument of listAdf carries the caller's metadata choice.
            CommandResult result = secureSession.execute(Commands.listAdf(true, includeMetadata));
            ResultChecker.check(result, StringDecoder.decodeKey("", (char) (CharKeyLookup.keyMaskD() ^ 0x26bf27ba), (char) (CharKeyLookup.keyMaskD() ^ 0x26bf273b), (char) (CharKeyTwo.keyMaskA() ^ 0x6e682fe5)));
            // The generic cast is unchecked, so wrong key or value types surface only when entries
            // are used. A non-Map value fails here and ends up as UNKNOWN_ERROR.
            return (Map<Oid, Metadata>) result.responseData();
        } catch (SeosException e) {
            throw new SecureElementException(StringDecoder.decode("", (char) (CharKeyFour.keyMaskC() ^ 0x13f10f32), (char) (CharKeyTwo.keyMaskA() ^ 0x6e682fee)), e);
        } catch (Exception e) {
            throw new ApiException(InternalErrorCode.UNKNOWN_ERROR, e);
        }
    }

    /**
     * The list follows the map's iteration order; an empty map gives an empty list.
     */
    private List<MobileKey> toMobileKeys(Map<Oid, Metadata> adfs) {
        List<MobileKey> mobileKeys = new LinkedList<MobileKey>();
        for (Map.Entry<Oid, Metadata> entry : adfs.entrySet()) {
            mobileKeys.add(new MobileKey(entry.getKey(), entry.getValue()));
        }

        return mobileKeys;
    }
}
