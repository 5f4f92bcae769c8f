/*
 * Runs for a non-IO error on message 2189. It clears the loading state if a callback exists, then
 * shows the greeting-not-set dialog.
 */
package app.core;

class VoicemailGreetingErrorTask implements Runnable {
    final ManageVoicemailGreetingsFragment fragment;

    VoicemailGreetingErrorTask(ManageVoicemailGreetingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (this.fragment.callback != null) {
            this.fragment.callback.setLoading(false);
        }
        this.fragment.showGreetingNotSetDialog();
    }
}
