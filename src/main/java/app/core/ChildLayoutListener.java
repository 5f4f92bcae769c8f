/*
 * One-shot global-layout listener. On the container's next layout pass, it hands each current
 * child to the binder, along with the stored context and a null third argument. It then
 * unregisters itself, so later layout passes do not bind the children again.
 */
package app.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

class ChildLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
   final ChildViewBinder binder;
   final ViewGroup container;
   final Context context;

   ChildLayoutListener(ChildViewBinder binder, ViewGroup group, Context context) {
      this.binder = binder;
      this.container = group;
      this.context = context;
   }

   @Override
   @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
   public void onGlobalLayout() {
      int childCount = this.container.getChildCount();
      // An empty container binds nothing, but the listener is still removed below.
      if(0 != childCount) {
         for(int i = 0; i < childCount; ++i) {
            this.binder.bind(this.container.getChildAt(i), this.context, null);
         }
      }

      // Below API 16 the deprecated method name is used, because the newer removal method is not
      // available there.
      if(android.os.Build.VERSION.SDK_INT < 16) {
         //noinspection deprecation
         this.container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      } else {
         this.container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      }

   }
}
