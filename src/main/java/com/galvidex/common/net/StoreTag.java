package com.galvidex.common.net;

/**
 * A tag string attached to a store class.
 */
public @interface StoreTag {
    String value();
}
