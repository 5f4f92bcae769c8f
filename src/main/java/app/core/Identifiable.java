package app.core;

/**
 * A request as a restriction policy sees it: its id, whether it may run in the current context,
 * and the text kept with a rejection record.
 */
public interface Identifiable {
    int getIdentifier();

    boolean isAllowedInContext();

    String getMetaData();
}
