package app.core;

import android.os.Build;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.ConversationActivity;

/**
 * Fits the comma-separated title into the widest width measured so far and shows it in the action
 * bar.
 */
public class TitleEllipsizeListener implements ViewTreeObserver.OnGlobalLayoutListener {
   final ConversationActivity activity;
   final TextView titleView;
   final String title;

   public TitleEllipsizeListener(ConversationActivity activity, TextView titleView, String title) {
      this.activity = activity;
      this.titleView = titleView;
      this.title = title;
   }

   public void onGlobalLayout() {
      int measuredWidth = this.titleView.getMeasuredWidth();
      // lastUsedWidth only grows, so a narrower later pass never shrinks the space given to the
      // title.
      if (this.activity.lastUsedWidth < measuredWidth) {
         this.activity.lastUsedWidth = measuredWidth;
      }

      // The "one more" and "more" suffixes both come from plus_number; the first is formatted with
      // 1.
      CharSequence ellipsized = TextUtils.commaEllipsize(this.title, this.titleView.getPaint(), (float)this.activity.lastUsedWidth, this.titleView.getContext().getString(R.string.plus_number, new Object[]{Integer.valueOf(1)}), this.titleView.getContext().getString(R.string.plus_number));
      // A non-empty group name always replaces the ellipsized list.
      this.activity.getSupportActionBar().setTitle((!TextUtils.isEmpty(this.activity.conversationFragment.getGroupName())?this.activity.conversationFragment.getGroupName():ellipsized));
      // The listener stays registered until the width reaches 250 px, so early narrow layout
      // passes are retried; a view measured in the toolbar leaves it below and is not measured
      // again, so its listener goes now, while the view's observer is still the window's.
      if(this.activity.lastUsedWidth >= 250 || this.titleView.getParent() == this.activity.toolbar) {
         // removeOnGlobalLayoutListener exists from API 16; older versions only have
         // removeGlobalOnLayoutListener.
         if(Build.VERSION.SDK_INT >= 16) {
            this.titleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
         } else {
            this.titleView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
         }
      }

      this.activity.toolbar.removeView(this.titleView);
   }
}
