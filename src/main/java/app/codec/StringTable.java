package app.codec;

/**
 * Texts of the migration commands.
 */
public final class StringTable {

    private StringTable() {
    }

    /**
     * @return the text that names the command in migration reports.
     */
    public static String describe(MigrationCommand command) {
        return command.name();
    }
}
