package app.core;

import java.util.Map;

/**
 * Gives out a copy of the calling thread's logging context map.
 */
public interface ContextMapProvider {

    Map copyContextMap();
}
