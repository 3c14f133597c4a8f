package app.codec;

/**
 * A unit of work that hands back a result.
 */
public interface Task {

    TaskResult run();
}
