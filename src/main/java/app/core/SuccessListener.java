package app.core;

/**
 * Receives the result of an operation that succeeded.
 */
public interface SuccessListener<TResult> {
    void onSuccess(TResult result);
}
