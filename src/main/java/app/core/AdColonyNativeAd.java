/*
 * Wraps an AdColony native ad view as a prefetch-only full-screen ad. onLoad posts an
 * AdColonyNativeLoader, loadAd only releases the semaphore, and isReady is true only when adView
 * exists and its ˎ() check passes. VideoEventListener mutes inline playback and reports the first
 * expanded start once. When an inline video finishes, it sends message 2107 carrying the request
 * to RequestDispatcher. destroy posts a ReleaseTask rather than releasing the view directly.
 */
package app.core;

import android.content.Context;
import android.os.Message;
import android.view.View;

import com.jirbo.adcolony.AdColonyNativeAdView;

public class AdColonyNativeAd extends AbstractFullScreenAd {
    
    AdColonyNativeAdView adView;
    
    class VideoEventListener implements NativeAdVideoListener {
        
        /**
         * Set on the first full-screen start so later expanded starts do not notify again; it is
         * never reset, so one listener reports at most one start.
         */
        private boolean videoStarted;
        
        @Override
        public void onVideoStarted(boolean fullScreen, AdColonyNativeAdView v) {
            AdlibLogger.getInstance().debug(AdlibLogger.LogArea.SDK, "[AdColonyImplementor] Video started [expanded=" + fullScreen + "]");
        
            v.setMuted(!fullScreen);
            
            if(!videoStarted && fullScreen) {
                AdUtils.notifyVideoStarted((Context) getActivity(),
                        (AdRequest) request,
                        null);
                
                videoStarted = true;
            }
        }
        
        @Override
        public void onVideoFinished(boolean fullScreen, AdColonyNativeAdView v) {
            AdlibLogger.getInstance().debug(AdlibLogger.LogArea.SDK, "[AdColonyImplementor] Video finished [expanded=" + fullScreen + "]");
            
            // Playback state is cleared for both inline and expanded finishes; only the inline
            // case also dispatches a message.
            request.getPlaybackState().setPlaying(false);
            
            if(!fullScreen) {
                // Notify ad completion for the inline ad.
                Message msg = Message.obtain();
                msg.what = 2107;
                msg.obj = request;
                
                RequestDispatcher.getInstance().sendMessage(msg);
            }
        }
    }
    
    @Override
    protected void onLoad(final AdLoadContext context, AdPreferences prefs, AdPlacementBase placement) {
        AdUtils.post(new AdColonyNativeLoader(this, placement));
    }
    
    @Override
    protected void loadAd() {
        // Loading only frees the semaphore and leaves adView in place.
        semaphore.release();
    }
    
    @Override
    public boolean isReady() {
        return null != adView && adView.ˎ();
    }
    
    @Override
    public View getView() {
        return adView;
    }

    @Override
    public void setVisible(boolean visible) {
    }

    @Override
    protected boolean isPrefetchOnly() {
        return true;
    }

    @Override
    public void destroy() {
        AdUtils.post(new ReleaseTask(this));
    }
}
