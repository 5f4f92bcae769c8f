package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the captured image of a shown ad as a PNG file in the external cache folder and notes the
 * file name in the ad's newest history row, where the ad history screen shows it. Without a
 * capture (or without external storage) there is nothing to save.
 */
class SaveAdCaptureTask extends AsyncTask<Void, Void, Void> {
    private final Context context;
    private final Bitmap bitmap;
    private final String network;
    private final String adType;
    private final String requestId;
    private final String slot;

    SaveAdCaptureTask(Context context, Bitmap bitmap, String network, String adType, String requestId, String slot) {
        this.context = context.getApplicationContext();
        this.bitmap = bitmap;
        this.network = network;
        this.adType = adType;
        this.requestId = requestId;
        this.slot = slot;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (bitmap == null) {
            return null;
        }
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            return null;
        }
        String fileName = network + "_" + adType + "_" + slot + "_" + requestId + ".png";
        File file = new File(dir, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            AdStorage.setMediaPath(context, network, adType, fileName);
        } catch (IOException e) {
            AdlibLogger.getInstance().logThrowable(AdlibLogger.LogArea.BASIC, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    AdlibLogger.getInstance().logThrowable(AdlibLogger.LogArea.BASIC, e);
                }
            }
        }
        return null;
    }
}
