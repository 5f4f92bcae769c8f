/*
 * Image view that is visible and animating only while the voice manager reports an active call. It
 * registers a call-state listener on the event bus in its constructor and unregisters it when
 * detached. updateState posts a StateUpdater to a handler, so the check runs later on the thread
 * that built the view.
 */
package com.galvidex.ppa.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.galvidex.ppa.voice.managers.VoiceManager;

import app.core.AppLogger;
import unnamed.CallStateListener;
import unnamed.ClickListenerImpl;
import app.core.EventBus;
import unnamed.StateListenerImpl;

public class PActiveCallAnim extends ImageView {
    private CallStateListener stateListener = new StateListenerImpl(this);
    private OnClickListener clickListener= new ClickListenerImpl(this);;
    private Handler handler;
    private StateUpdater updater = new StateUpdater();

    public PActiveCallAnim(Context context, AttributeSet attrs){
        super(context, attrs);

        EventBus.getDefault().register(2038, stateListener, Integer.MIN_VALUE);

        setOnClickListener(clickListener);
        // Created on the constructing thread, so posted updates run on that thread's looper.
        handler = new Handler();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Refreshes visibility as soon as the view is attached, matching whatever call is active
        // at that moment.
        updateState();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(stateListener);
    }

    public void updateState() {
        handler.post(updater);
    }

    class StateUpdater implements Runnable {
        @Override
        public void run() {
            AppLogger.getLogger().info("PActiveCallAnim: Updating state");

            int visibility = View.GONE;
            if(VoiceManager.getInstance().getActiveCall() != null){
                Drawable drawable = getDrawable();
                // Stays GONE when the drawable is not an AnimationDrawable, even during an active
                // call.
                if(drawable instanceof AnimationDrawable){
                    AnimationDrawable anim = (AnimationDrawable) drawable;
                    // start is skipped when the animation is already running, so repeated updates
                    // do not restart it.
                    if (!anim.isRunning())
                        anim.start();

                    visibility = View.VISIBLE;
                }
            }

            PActiveCallAnim.this.setVisibility(visibility);
            
        }
    }
}
