package app.core;

import android.graphics.Bitmap;

import java.util.concurrent.TimeUnit;

/**
 * Loads bitmaps from the network.
 */
public class BitmapLoader {

    /**
     * Base callback interface for the BitmapLoader class.
     */
    public interface BitmapCallback {

        /**
         * Called when a Bitmap has been successfully loaded
         * from the network and decoded.
         *
         * @param bitmap
         */
        void onLoaded(Bitmap bitmap);

        /**
         * Called when the bitmap could not be loaded.
         *
         * @param e
         */
        void onError(Exception e);
    }

    /**
     * Loads images with a shared client that has a 7000 ms timeout.
     */
    private HttpClientBuilder networkFactory;
    private HttpClient networkClient;
    private static BitmapLoader instance;

    /**
     * Returns the current instance
     */
    public static BitmapLoader getInstance() {

        // Lazily created and not synchronized; later calls share one instance.
        if (instance == null) {
            instance = new BitmapLoader();
        }

        return instance;
    }

    private BitmapLoader() {
        this.networkFactory = new HttpClientBuilder();
        this.networkClient  = this.networkFactory.createClient();

        // Without a client the instance is still kept, and every loadBitmap then fails.
        if (networkClient == null) {
            return;
        }

        this.networkClient.setTimeout(7000, TimeUnit.MILLISECONDS);
    }

    /**
     * Downloads a picture from the given Url and decodes it to a
     * Bitmap using the {@link BitmapFactory#decodeByteArray(byte[], int, int)} method.
     *
     * @param bitmapUrl
     * @param callback
     */
    public void loadBitmap(String bitmapUrl, BitmapCallback callback) {

        // These failures call back synchronously on the caller's thread; success and network
        // errors arrive later through BitmapResponseHandler.
        if (this.networkClient == null) {
            callback.onError(new NullPointerException(
                    "Unable to instantiate a NetworkClient"));

            return;
        }

        HttpRequest.HttpRequestBuilder requestBuilder = this.networkFactory.newRequestBuilder();

        if (requestBuilder == null) {
            callback.onError(new NullPointerException(
                    "Unable to instantiate a " + HttpRequest.HttpRequestBuilder.class.getSimpleName()));

            return;
        }

        HttpRequest req = requestBuilder.url(bitmapUrl).build();

        networkClient.newCall(req).enqueue(new BitmapResponseHandler(this, callback));
    }
}
