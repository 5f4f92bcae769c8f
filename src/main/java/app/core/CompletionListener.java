package app.core;

/** Told when the video view has played its video to the end. */
public interface CompletionListener {

    void onComplete();
}
