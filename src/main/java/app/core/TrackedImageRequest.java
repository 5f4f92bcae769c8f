package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.VolleyError;

import java.io.ByteArrayInputStream;

/**
 * Request for an image: the body is decoded into a Bitmap that fits within the maximum size
 * (a size of 0 or -1 means unbounded), and the number of body bytes it came from is kept.
 */
public class TrackedImageRequest extends VolleyRequest<Bitmap> {

    /** Decodes run one at a time, so large images do not decode side by side. */
    private static final Object DECODE_LOCK = new Object();

    private final Response.Listener<Bitmap> listener;
    private final int maxWidth;
    private final int maxHeight;
    private final Bitmap.Config decodeConfig;
    private volatile long downloadedBytes;

    public TrackedImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
                               Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        super(0, url, errorListener);
        this.listener = listener;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.decodeConfig = decodeConfig;
    }

    public static Object getDecodeLock() {
        return DECODE_LOCK;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    /** Size of the body the bitmap was decoded from, 0 before the response came. */
    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    @Override
    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
        byte[] data = response.data;
        downloadedBytes = data != null ? data.length : 0;
        if (data == null || data.length == 0) {
            return Response.error(new VolleyError("Empty image response for " + getUrl()));
        }
        Bitmap bitmap;
        synchronized (DECODE_LOCK) {
            if (maxWidth > 0 || maxHeight > 0) {
                // A bound of 0 leaves that side free.
                bitmap = BitmapUtils.decodeStream(new ByteArrayInputStream(data), maxWidth > 0 ? maxWidth : Integer.MAX_VALUE,
                        maxHeight > 0 ? maxHeight : Integer.MAX_VALUE, 0);
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = decodeConfig;
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            }
        }
        if (bitmap == null) {
            return Response.error(new VolleyError("Invalid image, can't be decoded: " + getUrl()));
        }
        return Response.success(bitmap, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliver(Object response) {
        if (listener != null) {
            listener.onResponse((Bitmap) response, this);
        }
    }
}
