/*
 * Builds a title string and a TextView that shows the server-unreachable message followed by the
 * configured link URL. The text is rendered from HTML, and the link is tappable through
 * LinkTapMovementMethod.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.ppa.R;

public class ServerUnreachableView {
   private String title;
   private TextView view;

   public ServerUnreachableView(Context context) {
      this.title = PingerApplication.getInstance().getString(R.string.title_server_unreachable);
      String message = PingerApplication.getInstance().getString(R.string.error_server_unreachable);
      Spanned text;
      // Below API 14 the message is also forced to white and gets a trailing period; from 14 on it
      // keeps the view's default text color.
      if(Build.VERSION.SDK_INT < 14) {
         text = Html.fromHtml("<font color = \"#FFFFFF\"> " + message + ".</font> <font color = \"#6164CE\"> <a href=" + "\"" + AppConfig.Urls.getLinkUrl(context) + "\">" + " " + AppConfig.Urls.getLinkUrl(context) + "</a></font>" + "");
      } else {
         text = Html.fromHtml("" + message + "<font color = \"#6164CE\"> <a href=" + "\"" + AppConfig.Urls.getLinkUrl(context) + "\">" + " " + AppConfig.Urls.getLinkUrl(context) + "</a> </font> ");
      }

      this.view = new TextView(context);
      // Padding values are raw pixels, not scaled by density, while the text size below is in sp
      // and follows the user's font scale.
      this.view.setPadding(35, 10, 5, 25);
      this.view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
      this.view.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
      this.view.setText(text);
      this.view.setMovementMethod(LinkTapMovementMethod.getInstance());
   }

   public String getTitle() {
      return this.title;
   }

   public TextView getView() {
      return this.view;
   }
}
