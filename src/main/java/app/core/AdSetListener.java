/*
 * Single-method callback that is handed a HashSet of AdItem objects.
 */
package app.core;

import java.util.HashSet;

public interface AdSetListener {
    void onItemsChanged(HashSet<AdItem> items);
}
