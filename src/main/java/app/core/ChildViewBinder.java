package app.core;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

/**
 * Binds data to a view of a list.
 */
interface ChildViewBinder {

    void bind(View view, Context context, Cursor cursor);
}
