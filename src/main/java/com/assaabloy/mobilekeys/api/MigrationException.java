package com.assaabloy.mobilekeys.api;

/** Stored data could not be migrated to the current format. */
public class MigrationException extends MobileKeysException {
    public MigrationException(String message) {
        super(message);
    }

    public MigrationException(String message, Throwable cause) {
        super(message, cause);
    }
}
