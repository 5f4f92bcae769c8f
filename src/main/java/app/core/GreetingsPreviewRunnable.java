/*
 * Runnable that asks the settings fragment to refresh its greetings preview label when it runs.
 */
package app.core;

import com.galvidex.textfree.call.fragments.SettingsFragment;

public class GreetingsPreviewRunnable implements Runnable {

    final SettingsFragment fragment;

    public GreetingsPreviewRunnable(SettingsFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void run() {
      fragment.updateGreetingsPreviewLabel();
    }
  }
