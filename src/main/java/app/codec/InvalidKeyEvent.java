package app.codec;

/**
 * A stored value could not be decrypted because its key is no longer valid.
 */
public class InvalidKeyEvent extends StoreEvent {
}
