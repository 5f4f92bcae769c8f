package app.core;

/**
 * Runnable that switches the main tabs to tab 3 when run.
 */
class RefreshTask implements Runnable {
    final MainTabsFragment fragment;

    RefreshTask(MainTabsFragment mainTabsFragment) {
        this.fragment = mainTabsFragment;
    }

    @Override
    public void run() {
        this.fragment.tabs.selectTab(3, true);
    }
}
