/*
 * Holds a context, info bar type and URL, and when run passes them to
 * ClientInfoBarHelper.addClientInfoBar.
 */
package app.core;

import android.content.Context;

final class ImageLoadTask implements Runnable {
    final Context context;
    final ClientInfoBarHelper.InfoBarType callback;
    final String url;

    ImageLoadTask(Context context, ClientInfoBarHelper.InfoBarType callback, String url) {
        this.context = context;
        this.callback = callback;
        this.url = url;
    }

    @Override
    public void run() {
        ClientInfoBarHelper.addClientInfoBar(context, callback, url);
    }
}
