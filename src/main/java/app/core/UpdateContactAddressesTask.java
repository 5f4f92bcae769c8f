/*
 * Calls updateContactAddress for each (id, address) pair. A failing pair is logged, passed to
 * Preconditions2.checkState(false, ...) and reported to analytics. When the loop finishes, the
 * database-initialized flag is cleared, event code 3017 is posted, and true is returned.
 */
package app.core;

import android.util.Pair;

import com.galvidex.common.store.Preferences;

import java.util.List;
import java.util.logging.Level;

/**
 * Updates the address stored for each contact address id in the list.
 */
final class UpdateContactAddressesTask implements BaseDatabase.Task<Boolean> {

  final List pairs;

  UpdateContactAddressesTask(final List pairs) {
    this.pairs = pairs;
  }

  public Object call() {
    return execute();
  }

  public Boolean execute() {
    final MessagingDatabase db = MessagingDatabase.getInstance();

    // This is an unchecked cast, so each element must be a Pair of Long and String; any other
    // element type fails when its fields are read.
    for (Pair<Long, String> pair : (List<Pair<Long, String>>) pairs) {
      // The try wraps one pair at a time, so a failed update does not skip the later pairs unless
      // checkState throws.
      try {
        db.updateContactAddress(pair.first, pair.second);
      } catch (Throwable t) {
        AppLogger.getInstance().log(Level.SEVERE,
                "Update contact address failed for id, address: " + pair.first + "," + pair.second +
                        "cause: " + t);
        final boolean debug = BuildFlags.DEBUG;
        final String msg = "Update contact address failed:" + t;
        Preconditions2.checkState(false, msg);

        AnalyticsHelper.ErrorLogger.logError(t,
                "Update contact address failed for address:" + pair.second);
      }
    }

    // The flag is cleared after the loop whether or not any pair failed.
    Preferences.Database.Flags.setDatabaseInitialized(false);
    EventBus.getInstance().post(3017);

    return true;
  }
}
