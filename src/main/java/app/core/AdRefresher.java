package app.core;

/**
 * The ad manager's refresher. AdlibManager creates one with the manager; nothing in the library
 * asks it for anything yet.
 */
class AdRefresher {
}
