package app.core;

/**
 * A database task under its short name; runs through SqliteUtils.runDatabaseTask like any
 * BaseDatabase.Task.
 */
public interface Task<R> extends BaseDatabase.Task<R> {
}
