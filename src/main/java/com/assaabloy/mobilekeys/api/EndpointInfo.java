package com.assaabloy.mobilekeys.api;

import app.codec.SecureStoreConfig;
import app.codec.SeosObjectWrapper;

import com.assaabloy.mobilekeys.api.tsm.Environment;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.domain.EndpointParameters;

/**
 * What the credential tells about its endpoint: its parameters and the environment it requires.
 */
public class EndpointInfo {
    private final SeosObjectWrapper requiredEnvironment;
    private final Environment environment;
    private final EndpointParameters endpointParameters;
    private final ApduResult selectionResult;
    private final boolean selectionConfig;
    private final SecureStoreConfig secureStoreConfig;

    public EndpointInfo(SeosObjectWrapper requiredEnvironment, Environment environment,
            EndpointParameters endpointParameters, ApduResult selectionResult, boolean selectionConfig,
            SecureStoreConfig secureStoreConfig) {
        this.requiredEnvironment = requiredEnvironment;
        this.environment = environment;
        this.endpointParameters = endpointParameters;
        this.selectionResult = selectionResult;
        this.selectionConfig = selectionConfig;
        this.secureStoreConfig = secureStoreConfig;
    }

    /** @return the required-environment data object, {@link SeosObjectWrapper#NONE} when the credential has none */
    public SeosObjectWrapper getRequiredEnvironment() {
        return requiredEnvironment;
    }

    /** @return the environment the credential requires, or null when it requires none */
    public Environment getEnvironment() {
        return environment;
    }

    public EndpointParameters getEndpointParameters() {
        return endpointParameters;
    }

    /** @return the credential's answer to the selection of the session that read this info */
    public ApduResult getSelectionResult() {
        return selectionResult;
    }

    /** @return whether the device can emulate the card for readers (see SecureStoreConfig#getSelectionConfig) */
    public boolean getSelectionConfig() {
        return selectionConfig;
    }

    public SecureStoreConfig getSecureStoreConfig() {
        return secureStoreConfig;
    }
}
