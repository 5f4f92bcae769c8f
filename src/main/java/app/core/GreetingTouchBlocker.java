/*
 * Touch listener that consumes every touch event by returning true, so the view it is set on never
 * handles touches itself.
 */
package app.core;

import android.view.MotionEvent;
import android.view.View;

import com.galvidex.textfree.call.ui.VoicemailGreetingView;

public class GreetingTouchBlocker implements View.OnTouchListener {

    final VoicemailGreetingView view;

    public GreetingTouchBlocker(VoicemailGreetingView view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
