package app.codec;

import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.mobilekeys.api.tsm.Environment;
import com.assaabloy.seos.access.Select;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.auth.GenesisPrivacyKeyset;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.commands.SeosObjects;
import com.assaabloy.seos.access.domain.DataObject;
import com.assaabloy.seos.access.domain.EndpointParameters;

/**
 * Reads ENDPOINT_PARAMETERS and DATA_OBJECT from the SE using an open session, returning an {@link EndpointInfo}.
 */
public class EndpointReader {

    private final SecureStoreConfig secureStoreConfig;
    private final Environment environment;
    private final SessionOpener sessionOpener;

    public EndpointReader(SessionOpener sessionOpener, SecureStoreConfig secureStoreConfig, Environment environment) {
        this.sessionOpener = sessionOpener;
        this.secureStoreConfig = secureStoreConfig;
        this.environment = environment;
    }

    /**
     * Reads endpoint parameters and data object from the SE, returning an {@link EndpointInfo} populated
     * with the environment and the session selection result.
     *
     * @param session an open session
     * @return the endpoint info read from the SE
     * @throws SecureElementException if no endpoint parameters were returned
     */
    private EndpointInfo readEndpointInfo(Session session) {
        final CommandResult getEpParametersResult = session.execute(Commands.getSeosObject(SeosObjects.ENDPOINT_PARAMETERS));
        ResultChecker.check(getEpParametersResult, StringDecoder.decode("",
                (char) (XorKeySource.key() ^ 0x6e682f7c),
                (char) (XorKeySource.key() ^ 0x6e682fe4)));

        final CommandResult getDataObjectResult = session.execute(Commands.getSeosObject(SeosObjects.dataObject(SeosObjectWrapper.DATA_OBJECT)));
        ResultChecker.check(getDataObjectResult, StringDecoder.decode("",
                (char) (XorKeySource.key() ^ 0x6e682f2e),
                (char) (XorKeySource.key() ^ 0x6e682fe2)));

        final SeosObjectWrapper requiredAcrVersionDataObject;
        final Environment environment;
        if (getDataObjectResult.hasResponseData()) {
            requiredAcrVersionDataObject = SeosObjectWrapper.fromSeosData(((DataObject) getDataObjectResult.responseData()).seosData());
            environment = toEnvironment(requiredAcrVersionDataObject);
        } else {
            requiredAcrVersionDataObject = SeosObjectWrapper.NONE;
            environment = null;
        }

        if (getEpParametersResult.hasResponseData()) {
            return new EndpointInfo(
                    requiredAcrVersionDataObject,
                    environment,
                    (EndpointParameters) getEpParametersResult.responseData(),
                    session.selectionResult(),
                    this.secureStoreConfig.getSelectionConfig(),
                    this.secureStoreConfig
            );
        }
        throw new SecureElementException(StringDecoder.decodeKey("",
                (char) (XorKeyTable.key() ^ 0x13f10fc5),
                (char) (XorKeyTable.key() ^ 0x13f10fd1),
                (char) (XorKeyTable.key() ^ 0x13f10fce)));
    }

    private Environment toEnvironment(SeosObjectWrapper wrapper) {
        final int environmentCode = wrapper.getCode();
        if (this.environment != null && this.environment.code() != environmentCode) {
            throw new ApiException(InternalErrorCode.ENDPOINT_ERROR, StringDecoder.decodeKey("",
                    (char) (XorKeyHolder.key() ^ 0x4199d2f4),
                    (char) (XorKeyTable.key() ^ 0x13f10f0d),
                    (char) (XorKeySource.key() ^ 0x6e682fe2)));
        }

        if (this.environment == null && environmentCode == 4) {
            throw new ApiException(InternalErrorCode.ENDPOINT_ERROR, StringDecoder.decodeKey("",
                    (char) (XorKeyHolder.key() ^ 0x4199d2b7),
                    (char) (XorKeySource.key() ^ 0x6e682f17),
                    (char) (XorKeyHolder.key() ^ 0x4199d28d)));
        }

        return (environmentCode == 4) ? this.environment : EnvironmentFactory.fromCode(wrapper.getCode());
    }

    /**
     * Opens an admin session, falling back to a genesis session over the SEOS AID, then reads both
     * ENDPOINT_PARAMETERS and DATA_OBJECT from the SE and creates an {@link EndpointInfo} object.
     * The session is closed afterwards.
     *
     * @return EndpointInfo containing information about the endpoint.
     * @throws SessionException if a session fails to open
     */
    public EndpointInfo openEndpointInfo() throws SessionException {
        Session session = null;
        try {
            try {
                session = this.sessionOpener.openSession(MobileKeys.ADMIN_SESSION_PARAMS);
            } catch (SessionException sessionException) {
                // Open the genesis session, over selecting SEOS AID
                session = this.sessionOpener.openSession(new SessionParameters.Builder()
                        .setSelection(Select.selectEmptySeos())
                        .setPrivacyKeyset(new GenesisPrivacyKeyset())
                        .build());
            }

            return readEndpointInfo(session);
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }
}
