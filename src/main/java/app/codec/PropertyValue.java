package app.codec;

/**
 * A value kept in a {@link PropertyHolder}.
 */
public class PropertyValue {
}
