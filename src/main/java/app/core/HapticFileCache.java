/*
 * Names, writes and deletes ".hapt" files in the app's private files directory. getCacheFile names
 * a file by an MD5 hash of a key string plus the id of the thread that built the instance.
 * deleteCachedFiles removes files tagged with that same thread id. openOutputStream and
 * writeStream open private files by bare name; openFileOutput places them in the same getFilesDir
 * directory that getCacheFile points into.
 */
package app.core;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

public class HapticFileCache {
    Context context;
    /**
     * Kernel thread id captured once in the constructor; it tags every name hashKey builds, so two
     * instances made on different threads name the same key differently.
     */
    private int threadId = 0;

    public HapticFileCache(Context context) {
        this.context = context;
        threadId = android.os.Process.myTid();
    }

    public String getDirectoryPath() {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Matches the "<threadId>dat.hapt" ending that getCacheFile produces for this instance.
     * listFiles gives null when the directory cannot be listed, and then nothing is deleted.
     */
    public void deleteCachedFiles() {
        File folder = new File(getDirectoryPath());
        File[] fileArray;
        fileArray = folder.listFiles();
        if (fileArray == null) {
            return;
        }
        for (File f : fileArray) {
            if (f.getName().endsWith(threadId + "dat.hapt")) {
                f.delete();
            }
        }
    }

    public File getCacheFile(String uriString) {
        String key = hashKey(uriString);
        File parentDir = context.getFilesDir();
        return new File(parentDir.getPath(), key + "dat.hapt");
    }

    public BufferedOutputStream openOutputStream(String fileName) {
        FileOutputStream streamForWritingHapt;
        try {
            // MODE_PRIVATE truncates any existing file of that name; a FileNotFoundException
            // yields null rather than a stream.
            streamForWritingHapt = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return new BufferedOutputStream(streamForWritingHapt);
    }

    /**
     * Copies while available() reports bytes, so only data already readable is written. The input
     * is always closed. The returned stream wraps the still-open file stream positioned after the
     * copied bytes; it is null only if the file could not be opened, even when the copy failed
     * partway.
     */
    public BufferedOutputStream writeStream(String fileName, BufferedInputStream inputStream) {

        FileOutputStream outputStream = null;
        byte[] buffer = new byte[1024];
        int bytesAvailable;
        int bytesRead;
        try {
            outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            bytesAvailable = inputStream.available();

            while (bytesAvailable > 0) {
                bytesRead = inputStream.read(buffer);
                outputStream.write(buffer, 0, bytesRead);
                bytesAvailable = inputStream.available();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(inputStream);
        }
        if (outputStream != null) {
            return new BufferedOutputStream(outputStream);
        } else {
            return null;
        }
    }

    public String hashKey(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(key.getBytes());
            byte[] bits = digest.digest();
            // BigInteger(1, bits) reads the digest as a positive number, and %032x left-pads it to
            // 32 hex digits, giving e.g. "00ab…_1234".
            return String.format("%032x_%d", new BigInteger(1, bits), threadId);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * A null argument is ignored, and close failures are logged rather than thrown.
     */
    public void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
}
