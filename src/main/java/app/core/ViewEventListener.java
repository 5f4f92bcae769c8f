package app.core;

import android.view.MotionEvent;
import android.view.View;

/**
 * Receives the clicks and touches of a view.
 */
interface ViewEventListener {

    void onClick(View view);

    void onTouch(View view, MotionEvent event);
}
