/*
 * Placeholder gallery preview holder whose bind() ignores the cursor and leaves the inflated view
 * as it is.
 */
package app.core;

import android.database.Cursor;
import android.view.View;

public class EmptyCursorViewHolder extends GalleryPreviewAdapter.GalleryPreviewViewHolder {

    public EmptyCursorViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Cursor cursor) {
        // Do nothing, it's empty!
    }
}
