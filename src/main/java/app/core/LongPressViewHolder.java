/*
 * Swipeable view holder that also reacts to a long press on the whole item view. Subclasses supply
 * an action by overriding getLongClickAction(); when it returns null, as it does by default, the
 * long press shows a toast instead.
 */
package app.core;

import android.database.Cursor;
import android.view.View;
import android.widget.Toast;

import com.galvidex.textfree.call.app.TFApplication;

public abstract class LongPressViewHolder extends SwipeViewHolder {

    public LongPressViewHolder(View view, SwipeViewHolder.SwipeListener listener) {
        super(view, listener);

        view.setOnLongClickListener(new LongClickListener());
    }

    public abstract void bind(Cursor cursor);

    protected Runnable getLongClickAction() {
        return null;
    }

    private class LongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            /**
             * In the case of an action-provided ViewHolder, run the action.
             */
            if (getLongClickAction() != null) {
                getLongClickAction().run();
            } else { // Otherwise, show a message
                Toast.makeText(TFApplication.getTFApplication().getApplicationContext(), com.galvidex.ppa.R.string.error_press_hold_groups, Toast.LENGTH_LONG).show();
            }
            // Returning true in both branches marks the long press as consumed, so no ordinary
            // click follows it.
            return true;
        }
    }
}
