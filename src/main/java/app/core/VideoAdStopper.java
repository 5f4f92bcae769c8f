/*
 * Posted by VideoAdAdapter.cancel to release the adapter's video view, doing nothing if the parser
 * never created one.
 */
package app.core;

class VideoAdStopper implements Runnable {
    final VideoAdAdapter parent;

    VideoAdStopper(VideoAdAdapter parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (parent.videoView != null) {
            parent.videoView.release();
        }
    }
}
