package app.core;

import app.core.AppConfig.Loader.LoadListener;

import java.util.List;

import app.core.AppConfig.Loader.LoadListener;

/**
 * LoadCompleteTask
 * Runnable that hands the loaded items to {@link ContactDataAccess} and then notifies the listener.
 */
final class LoadCompleteTask implements Runnable {
    final List items;
    final LoadListener listener;

    LoadCompleteTask(final List items, final LoadListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Items are inserted before the listener is told, so onLoadComplete can read them. The
        // listener is optional.
        ContactDataAccess.insertConversationItems(items, true);

        if (listener != null) {
            listener.onLoadComplete();
        }
    }
}
