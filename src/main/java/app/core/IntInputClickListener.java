package app.core;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.galvidex.adlib.activities.AdsSupportScreen;

/**
 * Stores the number typed in the ad support screen's number dialog: the native ad display time
 * for row 17, the ad history limit otherwise. An empty field changes nothing.
 */
public class IntInputClickListener implements DialogInterface.OnClickListener {
    final AdsSupportScreen screen;
    final EditText input;
    final int position;

    public IntInputClickListener(AdsSupportScreen screen, EditText input, int position) {
        this.screen = screen;
        this.input = input;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String text = input.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (position == 17) {
            AdSettings.getInstance().setOverrideNativeAdDisplayTime(Long.parseLong(text));
        } else {
            AdSettings.getInstance().setHistoryLimit(Integer.parseInt(text));
        }
    }
}
