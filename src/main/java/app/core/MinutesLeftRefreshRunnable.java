package app.core;

/**
 * Our specific task to refresh minutes left
 */
class MinutesLeftRefreshRunnable implements Runnable {

    /**
     * Our owner
     */
    final GetMinutesFragment fragment;

    /**
     * Const
     *
     * @param fragment Our owner
     */
    MinutesLeftRefreshRunnable(final GetMinutesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Posted for message 2167. The balance is read from VoiceManager, not taken from the
        // message.
        fragment.updateMinutesLeft();
    }
}
