package app.codec;

/**
 * An event of the stored data layer, handed to the {@link KeyDataStore}.
 */
public abstract class StoreEvent {
}
