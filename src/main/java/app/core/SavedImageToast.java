/*
 * Runnable that shows a long toast with the image-saved string using the host's config context;
 * run it on a thread with a Looper.
 */
package app.core;

import android.content.Context;
import android.widget.Toast;

class SavedImageToast implements Runnable {
    final AdlibManager host;
    
    SavedImageToast(AdlibManager host) {
        this.host = host;
    }
    
    @Override
    public void run() {
        Context context = host.getConfig().getContext();
        Toast.makeText(context, ResourceIds.InterfaceStrings.image_saved_shortly, Toast.LENGTH_LONG).show();
    }
}
