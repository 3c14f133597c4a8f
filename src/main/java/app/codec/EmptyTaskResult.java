package app.codec;

/**
 * The result of a task that only tells whether it succeeded.
 */
public class EmptyTaskResult extends TaskResult {

    private final boolean success;

    public EmptyTaskResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
