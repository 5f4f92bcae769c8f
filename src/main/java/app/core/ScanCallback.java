/*
 * Listener for a finished media scan that saves the scanned file's Uri under mode 1 or mode 2,
 * then releases a semaphore so a thread waiting on the scan can continue.
 */
package app.core;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.galvidex.common.store.Preferences;

import java.util.concurrent.Semaphore;

final class ScanCallback implements MediaScannerConnection.OnScanCompletedListener
{
    final int mode;
    final Semaphore semaphore;

    ScanCallback(int mode, Semaphore semaphore) {
        this.mode = mode;
        this.semaphore = semaphore;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Any other mode stores nothing, but the semaphore is still released.
        if (mode == 2) {
            Preferences.ScanResults.storeModeTwoUri(uri);
        } else if (mode == 1) {
            Preferences.ScanResults.storeModeOneUri(uri);
        }
        semaphore.release();
    }
}
