/*
 * Static pass-throughs to logback's OptionHelper: create an object from a class name checked
 * against an expected supertype, read a system property, and test a string for emptiness.
 */
package app.core;

import ch.qos.logback.core.Context;
import ch.qos.logback.core.util.DynamicClassLoadingException;
import ch.qos.logback.core.util.IncompatibleClassException;
import ch.qos.logback.core.util.OptionHelper;

/**
 * Option helpers of the logging set-up, from logback's OptionHelper.
 */
public final class StringUtils {

    public static Object instantiate(String className, Class<?> superClass, Context context)
            throws IncompatibleClassException, DynamicClassLoadingException {
        // Fails with IncompatibleClassException when the named class is not a subtype of
        // superClass.
        return OptionHelper.instantiateByClassName(className, superClass, context);
    }

    public static String getProperty(String key) {
        return OptionHelper.getSystemProperty(key);
    }

    public static boolean isEmpty(String value) {
        return OptionHelper.isEmpty(value);
    }

    private StringUtils() {
    }
}
