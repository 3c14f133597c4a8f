package app.codec;

/**
 * A secure-messaging session with the credential.
 */
public interface SecureSession {
}
