package app.core;

/**
 * Work that is started through call() and can be stopped through cancel().
 */
public interface Cancellable {

    Object call();

    void cancel();
}
