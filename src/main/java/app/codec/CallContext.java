package app.codec;

/**
 * One command sent to an applet ({@link AbstractCodec#resetState}).
 */
public class CallContext {
}
