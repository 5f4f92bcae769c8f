/*
 * Adds a Logback status listener to a logger context when the logback.statusListenerClass property
 * names one; an empty value does nothing. The class is instantiated with the context and given the
 * context if it is ContextAware. It is started if it is a LifeCycle, then registered with the
 * context's status manager. A failed instantiation prints its stack trace and leaves the listener
 * null, so nothing is registered.
 */
package app.core;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.core.status.StatusListener;
import ch.qos.logback.core.status.StatusManager;
import ch.qos.logback.core.spi.ContextAware;
import ch.qos.logback.core.spi.LifeCycle;

public class StatusListenerInstaller {
    private static void installListener(LoggerContext loggerContext, String className) {
        StatusListener listener = createListener(loggerContext, className);
        addListener(loggerContext, listener);
    }

    private static StatusListener createListener(LoggerContext loggerContext, String className) {
        StatusListener statusListener = null;
        try {
            statusListener =
                    (StatusListener) StringUtils.instantiate(className, StatusListener.class, loggerContext);
        } catch (Exception ae) {
            ae.printStackTrace();
        }
        return statusListener;
    }

    static void install(LoggerContext context) {
        String className = StringUtils.getProperty("logback.statusListenerClass");

        if (!StringUtils.isEmpty(className)) {
            installListener(context, className);
        }
    }

    private static void addListener(LoggerContext context, StatusListener listener) {
        if (listener != null) {
            // Setting the context and starting the listener come before registration, so the
            // listener is already started when the status manager receives it.
            if (listener instanceof ContextAware) {
                ((ContextAware) listener).setContext(context);
            }
            if (listener instanceof LifeCycle) {
                ((LifeCycle) listener).start();
            }

            StatusManager statusManager = context.getStatusManager();
            statusManager.add(listener);
        }
    }
}
