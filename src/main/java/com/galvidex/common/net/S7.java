package com.galvidex.common.net;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A string attached to a class, read at run time through its accessor value() or a().
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface S7 {
    String value();

    String a() default "";
}
