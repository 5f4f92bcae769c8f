/*
 * Task that renames the group with the given key in MessagingDatabase and returns that update's
 * Boolean result.
 */
package app.core;

final class LongNameBooleanLoader implements Task<Boolean> {
    final long key;
    final String name;

    LongNameBooleanLoader(long key, String name) {
        this.key = key;
        this.name = name;
    }

    @Override
    public Boolean execute() {
        return loadBoolean();
    }

    public Boolean loadBoolean() {
        return MessagingDatabase.getInstance().updateGroupName(this.key, this.name);
    }
}
