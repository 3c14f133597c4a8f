package app.codec;

/**
 * A stored data migration command, handed to a {@link MigrationRunner} by its caller.
 */
public interface MigrationCommand {

    enum Kind {
        PASS,
        ADD,
        FAIL
    }

    Kind kind();

    String name();
}
