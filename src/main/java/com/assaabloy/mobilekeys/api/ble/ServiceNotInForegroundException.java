package com.assaabloy.mobilekeys.api.ble;

/**
 * Thrown when scanning is started while the app may not run a background scan.
 */
public class ServiceNotInForegroundException extends RuntimeException {
    public ServiceNotInForegroundException(String message) {
        super(message);
    }
}
