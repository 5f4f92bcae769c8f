/*
 * Clickable text span that forwards clicks to a given listener and draws with a chosen underline
 * setting and, if nonzero, a chosen color.
 */
package app.core;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class LinkSpan extends ClickableSpan {
   private View.OnClickListener listener;
   private boolean underline;
   private int color = 0;

   public LinkSpan(View.OnClickListener listener, boolean underline, int color) {
      this.listener = listener;
      this.underline = underline;
      if(color != 0) {
         this.color = color;
      }

   }

   public void updateDrawState(TextPaint paint) {
      super.updateDrawState(paint);
      paint.setUnderlineText(this.underline);
      // A color of 0 keeps the link color the superclass set, so fully transparent black cannot be
      // chosen.
      if(this.color != 0) {
         paint.setColor(this.color);
      }

   }

   public void onClick(View view) {
      this.listener.onClick(view);
   }
}
