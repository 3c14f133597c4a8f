package app.codec;

/**
 * Thrown when the system service a feature needs is not available on this device.
 */
public class UnsupportedServiceException extends RuntimeException {
    public UnsupportedServiceException(String message) {
        super(message);
    }
}
