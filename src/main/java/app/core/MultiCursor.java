package app.core;

import android.database.AbstractCursor;
import android.database.Cursor;

/**
 * Merges cursors that are each sorted newest first by one column (the column index is given per
 * cursor) into one cursor in that order. The columns are those of the first cursor; rows of the
 * other cursors are read by position.
 */
public class MultiCursor extends AbstractCursor {

    private final Cursor[] cursors;
    private final int[] sortColumns;
    private Cursor current;

    public MultiCursor(Cursor[] cursors, int[] sortColumns) {
        this.cursors = cursors;
        this.sortColumns = sortColumns;
        CursorDataSetObserver observer = new CursorDataSetObserver(this);
        for (Cursor cursor : cursors) {
            if (cursor != null) {
                cursor.registerDataSetObserver(observer);
            }
        }
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Cursor cursor : cursors) {
            if (cursor != null) {
                count += cursor.getCount();
            }
        }
        return count;
    }

    /**
     * Replays the merge from the start up to the new position: at each step the cursor whose next
     * row has the largest sort value supplies the row.
     */
    @Override
    public boolean onMove(int oldPosition, int newPosition) {
        if (oldPosition == newPosition && current != null) {
            return true;
        }
        for (Cursor cursor : cursors) {
            if (cursor != null) {
                cursor.moveToFirst();
            }
        }
        current = null;
        for (int step = 0; step <= newPosition; step++) {
            int best = -1;
            for (int i = 0; i < cursors.length; i++) {
                Cursor cursor = cursors[i];
                if (cursor == null || cursor.isAfterLast()) {
                    continue;
                }
                if (best < 0 || cursor.getLong(sortColumns[i]) > cursors[best].getLong(sortColumns[best])) {
                    best = i;
                }
            }
            if (best < 0) {
                current = null;
                return false;
            }
            if (step == newPosition) {
                current = cursors[best];
            } else {
                cursors[best].moveToNext();
            }
        }
        return current != null;
    }

    /**
     * The source cursor that supplies the current row, null before the first move.
     */
    public Cursor getCurrentCursor() {
        return current;
    }

    @Override
    public String[] getColumnNames() {
        for (Cursor cursor : cursors) {
            if (cursor != null) {
                return cursor.getColumnNames();
            }
        }
        return new String[0];
    }

    @Override
    public String getString(int column) {
        return current.getString(column);
    }

    @Override
    public short getShort(int column) {
        return current.getShort(column);
    }

    @Override
    public int getInt(int column) {
        return current.getInt(column);
    }

    @Override
    public long getLong(int column) {
        return current.getLong(column);
    }

    @Override
    public float getFloat(int column) {
        return current.getFloat(column);
    }

    @Override
    public double getDouble(int column) {
        return current.getDouble(column);
    }

    @Override
    public byte[] getBlob(int column) {
        return current.getBlob(column);
    }

    @Override
    public int getType(int column) {
        return current.getType(column);
    }

    @Override
    public boolean isNull(int column) {
        return current.isNull(column);
    }

    @Override
    public void deactivate() {
        for (Cursor cursor : cursors) {
            if (cursor != null) {
                cursor.deactivate();
            }
        }
        super.deactivate();
    }

    @Override
    public void close() {
        for (Cursor cursor : cursors) {
            if (cursor != null) {
                cursor.close();
            }
        }
        super.close();
    }
}
