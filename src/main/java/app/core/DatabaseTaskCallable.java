package app.core;

/**
 * Runs a given {@link BaseDatabase.Task} through {@link BaseDatabase#execute} of the given database.
 */
final class DatabaseTaskCallable implements BaseDatabase.Task<Object> {
    final BaseDatabase database;
    final BaseDatabase.Task task;

    /**
     * Acquires nothing itself. runDatabaseTaskWrapped checks the database out around it.
     */
    DatabaseTaskCallable(BaseDatabase db, BaseDatabase.Task t) {
        this.database = db;
        this.task = t;
    }

    @Override
    public Object execute() {
        return database.execute(task);
    }
}
