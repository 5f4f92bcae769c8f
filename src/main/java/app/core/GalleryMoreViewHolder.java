package app.core;

import android.database.Cursor;
import android.view.View;

/**
 * The last tile of the gallery preview, which opens the system picker; it shows no row data.
 */
public class GalleryMoreViewHolder extends GalleryPreviewAdapter.GalleryPreviewViewHolder {

    public GalleryMoreViewHolder(View view) {
        super(view);
    }

    @Override
    public void bind(Cursor cursor) {
    }
}
