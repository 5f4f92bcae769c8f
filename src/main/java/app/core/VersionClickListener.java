package app.core;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galvidex.ppa.R;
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
        AppConfig.ViewHelpers.copyText(support, ((TextView) v).getText().toString());
        Toast.makeText(support, support.getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show();
    }
}
