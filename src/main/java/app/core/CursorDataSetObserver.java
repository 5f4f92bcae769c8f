/*
 * Resets a MultiCursor to before its first row, position -1, whenever the data it observes changes
 * or is invalidated. After that reset, the next moveToNext call lands on the first row instead of
 * continuing from a position that may no longer be valid.
 */
package app.core;

import android.database.DataSetObserver;

class CursorDataSetObserver extends DataSetObserver
{

    //**********************************
    // INSTANCE VARIABLES
    //**********************************

    final MultiCursor cursor;

    //**********************************
    // CONSTRUCTOR
    //**********************************

    CursorDataSetObserver(MultiCursor cursor)
    {
        super();

        this.cursor = cursor;
    }

    //**********************************
    // DataSetObserver implementation
    //**********************************

    @Override
    public void onChanged()
    {
        cursor.moveToPosition(-1);
    }

    @Override
    public void onInvalidated()
    {
        cursor.moveToPosition(-1);
    }
}
