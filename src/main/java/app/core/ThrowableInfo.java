package app.core;

/**
 * What a stack trace formatter reads of a logged throwable.
 */
public interface ThrowableInfo {
    String getClassName();

    String getMessage();

    ThrowableInfo getCause();

    int getCommonFrames();
}
