package app.codec;

/**
 * What a finished {@link Task} hands back.
 */
public abstract class TaskResult {
}
