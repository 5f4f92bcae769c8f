package com.galvidex.common.net;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A string attached to a declaration, read at run time through its accessor a().
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface S9 {
    String a() default "";
}
