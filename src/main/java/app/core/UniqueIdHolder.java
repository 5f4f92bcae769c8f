/*
 * Exposes one shared AppboyUniqueId whose getUniqeId returns the same fixed string on every call.
 */
package app.core;

public class UniqueIdHolder {

    /**
     * Created once when the class loads and shared by every caller.
     */
    public static final AppboyUniqueId uniqueIdProvider = new UniqueIdProvider();

    private static class UniqueIdProvider implements AppboyUniqueId {

        @Override
        public String getUniqeId() {
            return "dw";
        }
    }
}
