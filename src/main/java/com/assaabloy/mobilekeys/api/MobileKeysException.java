package com.assaabloy.mobilekeys.api;

/** A failure that the library reports to its caller. */
public class MobileKeysException extends Exception {
    public MobileKeysException(String message) {
        super(message);
    }

    public MobileKeysException(String message, Throwable cause) {
        super(message, cause);
    }
}
