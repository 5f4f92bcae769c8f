package app.core;

/** Told when the video view's video is ready to play. */
public interface PreparedListener {

    void onPrepared();
}
