package app.core;

/**
 * Decides whether a request may run now.
 */
public interface RestrictionPolicy {
    boolean checkRequest(Identifiable request);
}
