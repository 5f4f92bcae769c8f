package app.core;

import android.os.Message;

/**
 * Records the ads shown for the network limits: each posted entry is saved into the adlib
 * database on the dispatcher's threads, and its listeners hear "Create ad network limit" (2081)
 * with the entry.
 */
public class AdEventDispatcher {

    private static AdEventDispatcher instance;

    private AdEntryTable table;

    public static synchronized AdEventDispatcher getInstance() {
        if (instance == null) {
            instance = new AdEventDispatcher();
        }
        return instance;
    }

    public void post(AdEntry entry) {
        new SaveEntryTask(entry).enqueue();
    }

    private synchronized AdEntryTable getTable() {
        if (table == null) {
            table = new AdEntryTable();
        }
        return table;
    }

    private class SaveEntryTask extends BaseTask {
        private final AdEntry entry;

        SaveEntryTask(AdEntry entry) {
            super(2081);
            this.entry = entry;
        }

        @Override
        public int getOrder() {
            return 3;
        }

        @Override
        protected void run(Message message) {
            getTable().save(entry);
            message.obj = entry;
        }
    }

    /**
     * A text read from its source each time it is asked for.
     */
    public abstract static class StringProvider {
        protected abstract String getString();
    }

    /**
     * Where a StringProvider reads its text.
     */
    public interface ValueHolder {
        String getValue();
    }
}
