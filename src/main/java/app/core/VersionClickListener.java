package app.core;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galvidex.textfree.call.activities.Support;

/**
 * The version line on the support screen: a tap copies the version text to the clipboard, so it can be pasted
 * into a support request.
 */
public class VersionClickListener implements View.OnClickListener {
    final Support support;

    public VersionClickListener(Support support) {
        this.support = support;
    }

    @Override
    public void onClick(View v) {
        CharSequence version = ((TextView) v).getText();
        ClipboardManager clipboard = (ClipboardManager) support.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("version", version));
        Toast.makeText(support, version, Toast.LENGTH_SHORT).show();
    }
}
