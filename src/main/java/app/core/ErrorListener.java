package app.core;

/** Told when the video view's player fails; returns whether the error was handled. */
public interface ErrorListener {

    boolean onError();
}
