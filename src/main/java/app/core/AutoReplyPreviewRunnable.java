package app.core;

import com.galvidex.textfree.call.fragments.SettingsFragment;

/**
 * Refreshes the auto-reply preview label on the settings fragment when run.
 */
public class AutoReplyPreviewRunnable implements Runnable {

    final SettingsFragment fragment;

    public AutoReplyPreviewRunnable(SettingsFragment fragment1) {
      fragment = fragment1;
    }

    @Override
    public void run() {
      fragment.updateAutoReplyPreviewLabel();
    }
  }
