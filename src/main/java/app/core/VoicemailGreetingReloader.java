/*
 * Runs when message 2188 arrives. It clears loading if a callback exists, refills the adapter
 * through getItems from stored greetings, then updates the list height.
 */
package app.core;

class VoicemailGreetingReloader implements Runnable {
    final ManageVoicemailGreetingsFragment fragment;

    VoicemailGreetingReloader(ManageVoicemailGreetingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (this.fragment.callback != null) {
            this.fragment.callback.setLoading(false);
        }
        this.fragment.adapter.setItems(this.fragment.getItems());
        this.fragment.updateRecyclerHeight();
    }
}
