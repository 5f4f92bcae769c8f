package app.core;

import android.graphics.Bitmap;

/**
 * Image request that BitmapNetwork serves from a local file (a picture, or a video whose frame is
 * shown) when the file exists, and from the URL otherwise. Local files are not written to the disk
 * cache.
 */
public class LocalFileRequest extends TrackedImageRequest {

    private final String filePath;

    public LocalFileRequest(String url, String filePath, Response.Listener<Bitmap> listener, int maxWidth,
                            int maxHeight, Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        super(url, listener, maxWidth, maxHeight, decodeConfig, errorListener);
        this.filePath = filePath;
        setShouldCache(false);
    }

    public String getFilePath() {
        return filePath;
    }
}
