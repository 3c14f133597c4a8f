package app.codec;

/**
 * Stored preferences that may need to be moved to encrypted storage.
 */
public interface EncryptionMigration {

    enum Status {
        SUCCESS,
        SKIPPED
    }

    Status migrate();
}
