package app.core;

/**
 * Told when an operation finishes, successfully or not.
 */
public interface CompletionCallback<TResult> {
    void onComplete(Operation<TResult> result);
}
