package app.codec;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.seos.access.commands.CommandResult;

/**
 * Checks the result of a command sent to the credential.
 */
public final class ResultChecker {
    private ResultChecker() {
    }

    /**
     * Passes a successful result, also one without data (an object the credential does not hold).
     *
     * @throws SecureElementException with the message and the status word when the command failed
     */
    public static void check(CommandResult result, String message) {
        if (!result.isSuccess()) {
            throw new SecureElementException(message + " " + result.status().toHexString());
        }
    }
}
