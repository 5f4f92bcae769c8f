package app.core;

/**
 * Told when the survey reward center opens and closes.
 */
public interface RewardCenterListener {
    void onOpened();

    void onClosed();
}
