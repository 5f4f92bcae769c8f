package tv.melsadex.adserver.adData.setting.components;

import android.text.Html;
import android.text.Spanned;

import com.google.gson.annotations.SerializedName;

/**
 * Credits settings of an ad, read from the ad server response. The text shown is built once into
 * mSpannedText; the parts of the text in square brackets take the link color.
 */
public class Credits {

    private boolean display;
    @SerializedName("text")
    public String mText;
    public transient Spanned mSpannedText;

    public boolean isDisplay() {
        return display;
    }

    @SuppressWarnings("deprecation")
    public void formatSpannedText(String text, String linkColor) {
        String html = text.replaceAll("\\[(.*?)\\]", "<font color=\"" + linkColor + "\">$1</font>");
        mSpannedText = Html.fromHtml(html);
    }
}
