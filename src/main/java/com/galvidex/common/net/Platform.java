package com.galvidex.common.net;

/**
 * The platform a class is meant for.
 */
public @interface Platform {
    String value() default "";

    String name() default "";
}
