/*
 * Per-thread string map provider backed by an InheritableThreadLocal, so a thread created from
 * another starts with that thread's map reference. Both getters record the same marker in
 * contextSource. getContextMap returns the live map, while copyContextMap returns a HashMap copy,
 * or null when no map is set.
 */
package app.core;

import java.util.HashMap;
import java.util.Map;

public final class ThreadContextMap
    implements ContextMapProvider
{

    final InheritableThreadLocal<Map<String, String>> inheritedContext = new InheritableThreadLocal<Map<String, String>>();
    final ThreadLocal<Integer> contextSource = new ThreadLocal<Integer>();

    public ThreadContextMap()
    {
    }

    public Map<String, String> getContextMap()
    {
        // remember the last operation performed on this thread
        contextSource.set(Integer.valueOf(2));
        return inheritedContext.get();
    }

    @Override
    public Map copyContextMap()
    {
        contextSource.set(Integer.valueOf(2));
        Map map = (Map)inheritedContext.get();
        if (map == null)
            return null;
        else
            return new HashMap(map);
    }
}
