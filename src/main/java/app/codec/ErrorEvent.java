package app.codec;

/**
 * A chunk cipher failed to encrypt or to decrypt.
 */
public class ErrorEvent extends StoreEvent {

    public enum ErrorType {
        ENCRYPT,
        DECRYPT
    }

    private final ErrorType type;

    public ErrorEvent(ErrorType type) {
        this.type = type;
    }

    public ErrorType getType() {
        return type;
    }
}
