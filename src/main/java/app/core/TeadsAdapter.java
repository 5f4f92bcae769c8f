package app.core;

/**
 * The video ad SDK's (Melsadex) network adapter as the ad view drives it.
 */
public final class TeadsAdapter {

    /**
     * An adapter whose video the ad view pauses and resumes with its own visibility.
     */
    public interface Player {
        void resume();

        void pause();
    }

    private TeadsAdapter() {
    }
}
