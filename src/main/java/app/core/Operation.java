package app.core;

/**
 * The outcome of a finished asynchronous operation.
 */
public interface Operation<TResult> {
    boolean isSuccessful();

    TResult getResult();
}
