package app.core;

import ch.qos.logback.core.AppenderBase;

/**
 * Adds a "disabled" flag on AppenderBase.
 */
public abstract class DisableableAppender extends AppenderBase {

    /**
     * Package-private flag, false until set. The class adds nothing else to AppenderBase.
     */
    boolean disabled = false;

}
