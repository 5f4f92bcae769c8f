package com.galvidex.common.net;

/**
 * A tag string attached to a class.
 */
public @interface ClassTag {
    String value();
}
