/*
 * Runnable that asks the settings fragment to refresh its auto-reply preview label when it runs.
 */
package app.core;

import com.galvidex.textfree.call.fragments.SettingsFragment;

public class AutoReplyPreviewRunnable implements Runnable {

    final SettingsFragment fragment;

    public AutoReplyPreviewRunnable(SettingsFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void run() {
      fragment.updateAutoReplyPreviewLabel();
    }
  }
