package app.core;

import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.ByteArrayOutputStream;

/***
 * This class is used to manage the retrieval and lifetime of
 * an image. This class manages its own bitmap, thus its
 * existence is quite resource expensive.
 */
public class ImageRequest implements Validatable<ImageRequest>, KeyedItem, MessageListener {

    private String url;
    private Bitmap bitmap;
    private MessageListener listener;

    /**
     * -1 means no request id, and equals only matches on ids other than -1.
     */
    private long requestId = -1;
    private String key = "";


    /***
     * Instantiating an image of this class, a URL is required.
     * Call {@link #enqueue(MessageListener, int)} to download.
     */
    public ImageRequest(String url) {
        this.url = url;
    }

    /***
     * Instantiating a new ImageRequest with bytes means that we will
     * set the bitmap internally, and our request id is -1.
     */
    public ImageRequest(String url, byte[] theBytes) {
        this.url = url;
        // Null or empty bytes leave the bitmap null instead of being decoded.
        this.bitmap = (theBytes == null || theBytes.length == 0) ? null :
                BitmapFactoryInstrumentation.decodeByteArray(theBytes, 0, theBytes.length);
    }

    public long getRequestId() {
        return requestId;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    @Override
    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /***
     * Convert the bitmap to a byte array; the format may be lossy.
     *
     * @return a JPEG version of this bitmap
     */
    public byte[] toJpegBytes() {
        // Quality 100 is the highest JPEG setting, but JPEG still loses detail.
        return compress(Bitmap.CompressFormat.JPEG, 100);
    }

    /***
     * Convert the bitmap to a byte array; the format may be lossy depending on params.
     * @param format One of the {@link android.graphics.Bitmap.CompressFormat} constants.
     * @param quality Best quality is 100.
     * @return A byte array representing this bitmap.
     */
    public byte[] compress(Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Without a bitmap the result is an empty array, never null.
        if (bitmap != null) {
            bitmap.compress(format, quality, bos);
        }
        return bos.toByteArray();
    }

    public boolean enqueue(MessageListener listener, int maxRetry) {
        // A null or empty URL returns false and submits nothing.
        if (!TextUtils.isEmpty(url)) {
            BitmapRequest request = new BitmapRequest(url);
            request.setRetryLimit(maxRetry);

            // A null listener keeps whichever listener an earlier enqueue stored.
            if (listener != null) {
                this.listener = listener;
            }
            request.submit(this);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean equals(Object item) {
        if (item instanceof ImageRequest) {
            ImageRequest theOther = (ImageRequest) item;
            return (this.url != null && this.url.equals(theOther.url)) ||
                    (theOther.requestId == this.requestId && this.requestId != -1) ||
                    (!TextUtils.isEmpty(this.key) && theOther.key.equals(this.key));
        }
        return super.equals(item);
    }


    @Override
    public void handleMessage(BaseTask req, Message msg) {

        switch (msg.what) {
            case 2057: // bitmap response
                // On an error response the existing bitmap is kept, but the listener is still
                // told.
                if (!AdMessageNames.isErrorMessage(msg)) {
                    BitmapRequest.BitmapResponse resp = (BitmapRequest.BitmapResponse) msg.obj;
                    this.bitmap = resp.getBitmap();
                }
                // The listener hears only the first response after enqueue and is then dropped.
                // Other message codes are ignored.
                if (this.listener != null) {
                    listener.handleMessage(req, msg);

                    //Release the listener since we now have the content
                    listener = null;
                }
                break;
        }
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
