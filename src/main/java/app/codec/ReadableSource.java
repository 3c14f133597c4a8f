package app.codec;

/** A private key source. */
public interface ReadableSource {
}
