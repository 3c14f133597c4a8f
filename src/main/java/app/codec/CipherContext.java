package app.codec;

/**
 * Marks a class of cipher helpers ({@link BlockMath}).
 */
public interface CipherContext {
}
