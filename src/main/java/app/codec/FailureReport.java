package app.codec;

import java.util.ArrayList;
import java.util.List;

/**
 * A migration run stopped at a failed command; holds the commands added before it.
 */
public class FailureReport extends StoreEvent {

    private final List<String> commands;
    private final String failed;

    public FailureReport(List<String> commands, String failed) {
        this.commands = new ArrayList<>(commands);
        this.failed = failed;
    }

    public List<String> getCommands() {
        return commands;
    }

    public String getFailed() {
        return failed;
    }
}
