/*
 * Screen that offers to pull photos from Facebook or skip ahead to the inbox. Tapping the photo
 * button shows a progress indicator and logs an event. handleMessage waits for message 8001 or
 * 8004, logs completion and opens InboxActivity. Skipping, pressing back or finishing the sync all
 * lead to openMainScreen. setupViews builds the layout and runs again on each configuration
 * change.
 */
package com.galvidex.ppa.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.TFActivity;
import com.galvidex.ppa.ui.PButton;
import com.galvidex.ppa.ui.PTextView;

import com.galvidex.textfree.call.activities.InboxActivity;

import app.core.DialogUtils;
import app.core.IncomingCallController;
import app.core.ProgressController;

/** Facebook photo sync screen that lets the user connect to Facebook or skip to the main screen. */
public class FBConnect extends TFActivity implements View.OnClickListener {
  /**
   * Keeps the main screen from opening twice when both completion messages arrive; it is never
   * reset, so it holds for the life of the activity.
   */
  private boolean syncCompleted = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setupViews();

    DialogUtils.logEvent("FB Photo Sync", "User MOS", 1);
  }

  /** {@inheritDoc} */
  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.tv_no_tks:
        openMainScreen();
        break;
      case R.id.b_get_photos:
        ProgressController.getInstance().show(this, false);
        DialogUtils.logEvent("FB Photo Sync", "User FB Btn", 1);
        break;
    }
  }

  /** {@inheritDoc} */
  @Override
  public boolean handleMessage(Message msg) {
    switch (msg.what) {
      case 8001:
      case 8004:
      // Only the first of these messages acts, but later ones are still consumed by returning
      // true.
      if (!syncCompleted) {
        syncCompleted = true;

        DialogUtils.logEvent("FB Photo Sync", "Sync Complete", 1);
        
        openMainScreen();
      }
      return true;
    }

    return super.handleMessage(msg);
  }

  public void setupViews() {
    setContentView(R.layout.fb_connect);

    PButton getPhotosButton = (PButton) findViewById(R.id.b_get_photos);
    PTextView noThanks = (PTextView) findViewById(R.id.tv_no_tks);

    getPhotosButton.setOnClickListener(this);
    noThanks.setOnClickListener(this);
    noThanks.setSelected(false);

    IncomingCallController.attach(this);

    // Create Font spans/replacements
    String photosStr = this.getString(R.string.photos_str);
    String fbStr = this.getString(R.string.fb_string);
    TextView tv = (TextView) this.findViewById(R.id.tv_fb_text);

    // The newline is part of the styled text, so the replacement also breaks the line after the
    // photos string.
    Spannable styledPhotosText = new SpannableString(photosStr + "\n");
    // AbsoluteSizeSpan with dip set to true sizes the text at 40 density-independent pixels; all
    // three spans cover the whole string, newline included.
    styledPhotosText.setSpan(new AbsoluteSizeSpan(40, true), 0, styledPhotosText.length(), 0);
    styledPhotosText.setSpan(new ForegroundColorSpan(0xff000000), 0, styledPhotosText.length(), 0);
    styledPhotosText.setSpan(new TypefaceSpan("fonts/UniversLTStd-Roman.otf"), 0, styledPhotosText.length(), 0);

    // TextUtils.replace finds photosStr inside fbStr and swaps in the styled copy, so only that
    // part of the sentence gets the larger black style.
    CharSequence seq = TextUtils.replace(fbStr, new String[] {photosStr}, new Spannable[] {styledPhotosText});
    tv.setText(seq);
  }

  /** {@inheritDoc} */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // setContentView replaces the previous views, so listeners and the styled text are set up
    // again.
    setupViews();
  }

  private void openMainScreen() {
    DialogUtils.openActivity(this, InboxActivity.class);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      openMainScreen();
    }

    // Back still reaches super after the inbox is opened, so the default back handling also runs.
    return super.onKeyDown(keyCode, event);
  }

}
