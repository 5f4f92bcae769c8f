/*
 * Immutable holder of a task's value, created only through success(); the value may be null.
 */
package app.core;

/**
 * The value a task produced.
 */
public final class TaskResult<T> {

    private final T value;

    private TaskResult(T value) {
        this.value = value;
    }

    public static <T> TaskResult<T> success(T value) {
        return new TaskResult<T>(value);
    }

    public T getValue() {
        return value;
    }
}
