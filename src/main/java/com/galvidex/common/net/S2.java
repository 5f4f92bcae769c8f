package com.galvidex.common.net;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A string attached to a class, read at run time through its accessor a().
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface S2 {
    String a() default "";

    String value() default "";
}
