package app.codec;

import com.assaabloy.mobilekeys.api.tsm.Environment;

/**
 * Makes the environment of a code read from the credential.
 */
public final class EnvironmentFactory {
    private EnvironmentFactory() {
    }

    public static Environment fromCode(int code) {
        return new Environment(code);
    }
}
