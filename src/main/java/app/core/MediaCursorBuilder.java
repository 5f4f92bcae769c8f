/*
 * Builds small cursors of recent device media from MediaStore and warms the image memory cache
 * with their thumbnails. queryImages and queryVideos each copy the ten newest rows by id into
 * MatrixCursors that share the four-column image layout, with videos given orientation 0.
 * queryRecentMedia merges the two through MultiCursor, keeps at most ten rows and appends a
 * sentinel row with id -1, which cacheThumbnails skips. Each stage logs its start and end through
 * a StepTimer.
 */
package app.core;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.galvidex.textfree.call.app.TFApplication;

import app.core.AppLogger.StepTimer;

public class MediaCursorBuilder {
    public static Cursor queryImages() {
        StepTimer timer = new StepTimer("MediaStoreImageQuery");
        timer.logStepWithMessage("Start");
        MatrixCursor result = new MatrixCursor(ImageProjection.IMAGE_COLUMNS.clone());
        // GIFs are excluded by MIME type, and the LIMIT written into the sort order caps the
        // result at the ten highest ids.
        Cursor query = TFApplication.getTFApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ImageProjection.IMAGE_COLUMNS, "mime_type NOT IN (?)", new String[]{"image/gif"}, "_id DESC LIMIT 10");
        // A null query result yields an empty cursor with the image columns. The source cursor is
        // closed once its rows are copied.
        if (query != null) {
            while (query.moveToNext()) {
                result.addRow(readImageRow(query));
            }
            query.close();
        }

        timer.logStepWithMessage("Done");
        return result;
    }

    public static Cursor queryVideos() {
        StepTimer timer = new StepTimer("MediaStoreVideoQuery");
        timer.logStepWithMessage("Start");
        // Uses the image columns rather than the video ones, so video rows line up with image rows
        // for the merge.
        MatrixCursor result = new MatrixCursor(ImageProjection.IMAGE_COLUMNS.clone());
        Cursor query = TFApplication.getTFApplication().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VideoProjection.VIDEO_COLUMNS, null, null, "_id DESC LIMIT 10");
        if (query != null) {
            while (query.moveToNext()) {
                result.addRow(readVideoRow(query));
            }
            query.close();
        }

        timer.logStepWithMessage("Done");
        return result;
    }

    public static Cursor queryRecentMedia() {
        return mergeMediaCursors(queryImages(), queryVideos());
    }

    private static Cursor mergeMediaCursors(Cursor images, Cursor videos) {
        MatrixCursor result = new MatrixCursor(ImageProjection.IMAGE_COLUMNS.clone());
        // both cursors are ordered by their date_added column (index 3)
        MultiCursor merged = new MultiCursor(new Cursor[]{images, videos}, new int[]{3, 3});
        // Positioned before the first row, so the first moveToNext lands on row 0.
        merged.moveToPosition(-1);

        // The count check runs after moveToNext, so the loop stops once ten rows have been copied.
        for (int count = 0; merged.moveToNext() && count < 10; ++count) {
            Object[] row = new Object[merged.getColumnCount()];
            row[0] = merged.getInt(0);
            row[1] = merged.getString(1);
            row[2] = merged.getInt(2);
            row[3] = merged.getInt(3);
            result.addRow(row);
        }

        // The sentinel row always ends the result, so two empty queries still give a one-row
        // cursor.
        result.addRow(emptyRow(result.getColumnCount()));
        return result;
    }

    private static Object[] readImageRow(Cursor cursor) {
        Object[] row = new Object[cursor.getColumnCount()];
        row[0] = cursor.getInt(0);
        row[1] = cursor.getString(1);
        row[2] = cursor.getInt(2);
        row[3] = cursor.getInt(3);
        return row;
    }

    private static Object[] readVideoRow(Cursor cursor) {
        // Sized one above the three video columns to match the four image columns. date_added
        // moves from index 2 to index 3, and orientation is fixed at 0.
        Object[] row = new Object[cursor.getColumnCount() + 1];
        row[0] = cursor.getInt(0);
        row[1] = cursor.getString(1);
        row[2] = 0;
        row[3] = cursor.getInt(2);
        return row;
    }

    /**
     * Id -1 marks this row, so cacheThumbnails leaves it alone.
     */
    private static Object[] emptyRow(int columnCount) {
        Object[] row = new Object[columnCount];
        row[0] = -1;
        row[1] = "empty";
        row[2] = 0;
        row[3] = 0;
        return row;
    }

    /**
     * Iterates from the cursor's current position with moveToNext, so a fresh cursor is read in
     * full and ends past its last row.
     */
    public static void cacheThumbnails(Cursor cursor) {
        StepTimer timer = new StepTimer("MediaStoreCache");
        timer.logStepWithMessage("Start");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (-1 != cursor.getInt(0)) {
                    String path = cursor.getString(1);
                    String key = path;
                    if (!TextUtils.isEmpty(path)) {
                        key = path;
                        if (!path.startsWith("file://")) {
                            key = "file://" + path;
                        }
                    }

                    // The cache key combines that URI with a 100 dp square size converted to
                    // pixels. A thumbnail is loaded only when this key is missing from the memory
                    // cache.
                    key = ImageKeys.buildKey(key, AppConfig.ViewHelpers.toPixels(100), AppConfig.ViewHelpers.toPixels(100));
                    if ((Bitmap) VolleyImageManager.getInstance().getMemoryCache().get(key) == null) {
                        Bitmap bitmap = null;
                        switch (AppConfig.FileUtils.getMediaType(path)) {
                            case IMAGE:
                                // Thumbnail kind 1 is MediaStore MINI_KIND.
                                bitmap = MediaStore.Images.Thumbnails.getThumbnail(TFApplication.getInstance().getContentResolver(), cursor.getInt(0), 1, null);
                                break;
                            case VIDEO:
                                bitmap = MediaStore.Video.Thumbnails.getThumbnail(TFApplication.getInstance().getContentResolver(), cursor.getInt(0), 1, null);
                            default:
                        }

                        if (bitmap != null) {
                            // The orientation column holds degrees. A value of 90, for example,
                            // rotates the thumbnail a quarter turn into a new filtered bitmap
                            // before it is cached.
                            int orientation = cursor.getInt(2);
                            if (orientation != 0) {
                                Matrix matrix = new Matrix();
                                matrix.preRotate((float) orientation);
                                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            }

                            if (!TextUtils.isEmpty(key) && bitmap != null) {
                                VolleyImageManager.getInstance().getMemoryCache().put(key, bitmap);
                            }
                        }
                    }
                }
            }
        }

        timer.logStepWithMessage("Done");
    }

    public interface ImageProjection {
        String[] IMAGE_COLUMNS = new String[]{"_id", "_data", "orientation", "date_added"};
    }

    public interface VideoProjection {
        String[] VIDEO_COLUMNS = new String[]{"_id", "_data", "date_added"};
    }
}
