/*
 * Logback converter that outputs one MDC entry per logging event, substituting defaultValue when
 * the event has no MDC map or no entry for key. validate requires both key and defaultValue to be
 * non-empty.
 */
package app.core;

import ch.qos.logback.classic.spi.ILoggingEvent;

import java.util.Map;

import ch.qos.logback.core.util.OptionHelper;

public class MdcKeyConverter extends PropertyConverter<ILoggingEvent> {
    private String defaultValue;
    private String key;

    /**
     * Marks the converter as valid only when both the key and the default value are set.
     */
    @Override
    public void validate() {
        int errors = 0;

        if (OptionHelper.isEmpty(key)) {
            errors++;
            addError("The \"Key\" property must be set");
        }

        if (OptionHelper.isEmpty(defaultValue)) {
            errors++;
            addError("The \"DefaultValue\" property must be set");
        }

        // Both checks run first so each missing property gets its own error; valid is left
        // untouched unless neither is missing.
        if (errors == 0)
            valid = true;
    }

    @Override
    public String convert(final ILoggingEvent event) {
        Map<String, String> mdcMap = event.getMDCPropertyMap();

        if (mdcMap == null)
            return defaultValue;

        String setValue = mdcMap.get(key);

        if (setValue == null)
            return defaultValue;

        return setValue;
    }

    @Override
    public String getKey() {
        return key;
    }
}
