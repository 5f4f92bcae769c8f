package app.core;

import android.support.v4.util.LongSparseArray;

/**
 * Values keyed by a long id (a contact, a thread or a batch key).
 */
public class ContactSparseArray<E> extends LongSparseArray<E> {

    public ContactSparseArray() {
        super();
    }
}
