/*
 * Carries the message and exception of a failed migration as a store event; both are kept as given
 * and may be null.
 */
package app.codec;

/**
 * A stored data migration failed.
 */
public class StoreError extends StoreEvent {

    private final String message;
    private final Exception cause;

    public StoreError(String message, Exception cause) {
        this.message = message;
        this.cause = cause;
    }

    public String getMessage() {
        return message;
    }

    public Exception getCause() {
        return cause;
    }
}
