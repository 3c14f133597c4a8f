package app.codec;

import java.util.ArrayList;
import java.util.List;

/**
 * The commands that a migration run added.
 */
public class CommandsSnapshot extends StoreEvent {

    private final List<String> commands;

    public CommandsSnapshot(List<String> commands) {
        this.commands = new ArrayList<>(commands);
    }

    public List<String> getCommands() {
        return commands;
    }
}
