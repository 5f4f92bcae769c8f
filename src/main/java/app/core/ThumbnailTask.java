package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.util.Map;

/**
 * Loads the thumbnail of an ad capture (a file in the external cache folder) off the UI thread,
 * shows it and keeps it in the screen's map under the file name.
 */
public class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
    private final String fileName;
    private final ImageView imageView;
    private final Context context;
    private final Map<String, Bitmap> thumbnails;

    public ThumbnailTask(String fileName, ImageView imageView, Context context, Map<String, Bitmap> thumbnails) {
        this.fileName = fileName;
        this.imageView = imageView;
        this.context = context;
        this.thumbnails = thumbnails;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        File file = new File(context.getExternalCacheDir(), fileName);
        if (!file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A quarter of each side is enough for a list thumbnail.
        options.inSampleSize = 4;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            thumbnails.put(fileName, bitmap);
            imageView.setImageBitmap(bitmap);
        }
    }
}
