package app.core;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

/**
 * Copies a cached media file into the public pictures folder, makes it known to the media store
 * and tells the user it was saved.
 */
public class MediaOpenTask extends AsyncTask<String, Void, Boolean> {

    private final String mediaPath;
    private final Context context;

    public MediaOpenTask(String mediaPath, Context context) {
        this.mediaPath = mediaPath;
        this.context = context.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        File source = new File(mediaPath);
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!source.exists() || (!folder.exists() && !folder.mkdirs())) {
            return false;
        }
        String name = source.getName();
        // Cache files carry no extension; the saved copy gets one so galleries show it.
        if (name.indexOf('.') < 0) {
            name = name + (AppConfig.FileUtils.isVideo(mediaPath) ? ".mp4" : ".jpg");
        }
        File dest = new File(folder, System.currentTimeMillis() + "_" + name);
        try {
            FileUtils.copyFile(source, dest);
        } catch (IOException e) {
            AppLogger.getInstance().logStackTrace(Level.WARNING, e);
            return false;
        }
        MediaScannerConnection.scanFile(context, new String[]{dest.getAbsolutePath()}, null, null);
        return true;
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        if (saved) {
            Toast.makeText(context, ResourceIds.InterfaceStrings.image_saved_shortly, Toast.LENGTH_LONG).show();
        }
    }
}
