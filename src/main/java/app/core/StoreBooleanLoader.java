/*
 * Task that updates the text of one conversation item with the given name and value and returns
 * that call's result. It writes through the MessagingDatabase instance it was given, not the
 * singleton.
 */
package app.core;

final class StoreBooleanLoader implements Task<Boolean> {
    final MessagingDatabase store;
    final long key;
    final String name;
    final String value;

    StoreBooleanLoader(MessagingDatabase store, long key, String name, String value) {
        this.store = store;
        this.key = key;
        this.name = name;
        this.value = value;
    }

    @Override
    public Boolean execute() {
        return loadBoolean();
    }

    public Boolean loadBoolean() {
        return this.store.updateConversationItemText(this.key, this.name, this.value);
    }
}
