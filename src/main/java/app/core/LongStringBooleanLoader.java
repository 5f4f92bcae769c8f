/*
 * Task that stores a new group image path for the given key in MessagingDatabase and returns that
 * update's Boolean result.
 */
package app.core;

final class LongStringBooleanLoader implements Task<Boolean> {
    final long key;
    final String name;

    LongStringBooleanLoader(long key, String name) {
        this.key = key;
        this.name = name;
    }

    @Override
    public Boolean execute() {
        return loadBoolean();
    }

    public Boolean loadBoolean() {
        return MessagingDatabase.getInstance().updateGroupImagePath(this.key, this.name);
    }
}
