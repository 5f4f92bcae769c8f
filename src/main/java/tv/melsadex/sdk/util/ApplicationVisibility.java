/*
 * Relays two system broadcasts, the device being unlocked and the screen turning off, to a
 * VisibilityListener. Construction registers the receiver on the given Context at once, and
 * unregister must be called to stop delivery.
 */
package tv.melsadex.sdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.core.SdkLog;

public class ApplicationVisibility extends BroadcastReceiver {

  protected VisibilityListener listener;
  protected Context context;

  public interface VisibilityListener {
    void onUserPresent();

    void onScreenOff();
  }

  public ApplicationVisibility(Context context, VisibilityListener listener) {
    this.listener = listener;
    this.context = context;
    // One receiver object is registered under two filters, and the single unregisterReceiver call
    // in unregister removes both.
    this.context.registerReceiver(this, new IntentFilter(Intent.ACTION_USER_PRESENT));
    this.context.registerReceiver(this, new IntentFilter(Intent.ACTION_SCREEN_OFF));
  }

  public void unregister() {
    listener = null;
    try {
      context.unregisterReceiver(this);
    } catch (IllegalArgumentException e) {
      SdkLog.warning("ApplicationVisibility", "unregisterReceiver exception : " + e);
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
      listener.onUserPresent();
    } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
      listener.onScreenOff();
    }
  }
}
