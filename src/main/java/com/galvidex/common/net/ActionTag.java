package com.galvidex.common.net;

/**
 * A tag string attached to a class.
 */
public @interface ActionTag {
    String value();
}
