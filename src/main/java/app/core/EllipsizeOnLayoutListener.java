/*
 * After the first layout pass of a row's name view, fits the given comma-separated text into the
 * measured width, then unregisters itself so it runs only once.
 */
package app.core;

import android.os.Build;
import android.text.TextUtils;
import android.view.ViewTreeObserver;

import com.galvidex.ppa.R;

class EllipsizeOnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    final CallLogViewHolder owner;
    final String text;
    
    EllipsizeOnLayoutListener(final CallLogViewHolder owner, final String text) {
        this.owner = owner;
        this.text = text;
    }
    
    @Override
    public void onGlobalLayout() {
        // commaEllipsize drops trailing items that do not fit and appends either the one-more
        // string or the count-more string.
        this.owner.nameView.setText(TextUtils.commaEllipsize(this.text, this.owner.nameView.getPaint(), this.owner.nameView.getMeasuredWidth(), this.owner.nameView.getContext().getString(R.string.plus_number, 1), this.owner.nameView.getContext().getString(R.string.plus_number)));
        // The version check picks the removal method available on the running SDK.
        if (Build.VERSION.SDK_INT >= 16) {
            this.owner.nameView.getViewTreeObserver().removeOnGlobalLayoutListener((ViewTreeObserver.OnGlobalLayoutListener)this);
        }
        else {
            this.owner.nameView.getViewTreeObserver().removeGlobalOnLayoutListener((ViewTreeObserver.OnGlobalLayoutListener)this);
        }
    }
}
