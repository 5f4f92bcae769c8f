/*
 * Content observer that starts a target service with a fixed action on each change to its URI.
 * onChange builds an explicit intent for the target class, adds a task limit of 1 and, for one
 * action, a sync-start flag, then starts the service. register adds the observer to the content
 * resolver only on its first call.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

/**
 * Observes a content provider uri and starts the given service with the given action when its content changes.
 */
public class ProviderChangeObserver extends ContentObserver {
    private String action;
    private Context context;
    private Class<?> targetClass;
    private Uri uri;
    private boolean registered = false;

    public ProviderChangeObserver(final Context context, final Uri uri, final Handler handler, final Class<?> targetClass, final String action) {
        super(handler);
        this.uri = uri;
        this.context = context;
        this.targetClass = targetClass;
        this.action = action;
    }

    @Override
    public boolean deliverSelfNotifications() {
        // Returning false declines change notifications caused by this observer's own process.
        return false;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        AppLogger.getInstance().info("Observer for action : " + action + " on url = " + uri.toString() + " notification self change? " + !selfChange);

        Intent intent = new Intent(context, targetClass);
        intent.setAction(action);
        // Only the names-and-pictures action carries this extra; the other actions get just the
        // task limit.
        if ("load_native_contact_names_and_pictures".equals(action)) {
            intent.putExtra("key_contact_detail_sync_state_start", true);
        }
        intent.putExtra("task_limit", 1);
        context.startService(intent);
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * Registers the observer once.
     */
    public void register(boolean notifyForDescendents) {
        // The flag is set before the resolver call, so a repeat call is ignored even if that first
        // registration threw.
        if (!registered) {
            registered = true;
            context.getContentResolver().registerContentObserver(uri, notifyForDescendents, this);
        }
    }
}
