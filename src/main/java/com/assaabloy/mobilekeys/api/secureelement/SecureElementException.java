package com.assaabloy.mobilekeys.api.secureelement;

/**
 * The secure element answered in a way the library cannot use.
 */
public class SecureElementException extends RuntimeException {
    public SecureElementException(String message) {
        super(message);
    }

    public SecureElementException(String message, Throwable cause) {
        super(message, cause);
    }
}
