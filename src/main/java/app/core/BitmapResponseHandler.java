/*
 * Turns an HTTP response into a decoded bitmap for a BitmapLoader callback. Network failures,
 * non-success status, non-PNG/JPEG bodies, decode failures and out-of-memory are all reported
 * through onError.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

class BitmapResponseHandler implements HttpCallback {

    final BitmapLoader loader;
    final BitmapLoader.BitmapCallback callback;

    BitmapResponseHandler(BitmapLoader loader, BitmapLoader.BitmapCallback callback) {
        this.loader    = loader;
        this.callback  = callback;
    }

    @Override
    public void onFailure(HttpCall call, Exception e) {
        this.callback.onError(new Exception("Server Error"));
    }

    @Override
    public void onResponse(HttpCall call, HttpResponse response) {

        if (!response.isSuccessful()) {
            this.callback.onError(new Exception("Server error"));

            // The body is closed here because this return comes before the try whose finally
            // closes it.
            response.body().close();
            return;
        }

        try {
            byte[] bytes = response.body().bytes();
            // One sample step per 2,000,000 bytes. A 5,000,000-byte body gives 2, decoding at half
            // width and height, and bodies under 2,000,000 give 0, which decodes at full size.
            int inSampleSize = bytes.length / 2000000;
            if (!ImageFormatUtils.isImage(bytes)) {
                this.callback.onError(new Exception("Error media file"));
                return;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = inSampleSize;

            // Let's parse the bitmap
            Bitmap bitmap = BitmapFactoryInstrumentation.decodeByteArray(
                    bytes,
                    0,
                    bytes.length,
                    opts);

            // Invalid bitmap? Report an error
            if (bitmap == null) {
                this.callback.onError(new Exception("Bad server response"));
                return;
            }

            this.callback.onLoaded(bitmap);

        } catch(Exception e) {
            this.callback.onError(e);

        } catch(OutOfMemoryError oom) {
            // OutOfMemoryError is not an Exception, so it needs its own catch, and its message is
            // wrapped for the callback.
            this.callback.onError(new Exception(oom.getMessage()));

        } finally {
            // Runs on every path inside the try, including the non-image early return.
            response.body().close();
        }
    }
}
