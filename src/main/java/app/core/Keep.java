package app.core;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a class or member that is reached by reflection and must survive shrinking.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Keep {
}
