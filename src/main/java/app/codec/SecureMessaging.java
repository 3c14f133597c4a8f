package app.codec;

/**
 * Marker for an object one applet shares with another: {@link AbstractCodec#takeBuffer} hands it
 * out and its sub-interfaces (such as {@link BufferCopier}) say what the client may call.
 */
public interface SecureMessaging {
}
