package com.galvidex.common.net;

/**
 * A tag string attached to a column class.
 */
public @interface ColumnTag {
    String value();
}
