/*
 * Drives the end-of-ad overlay: a countdown ring, replay and call-to-action buttons, a tinted
 * overlay and an optional blurred background image. After layout inflation, onFinishInflate looks
 * up each child by resource name. applyEndScreen then copies the countdown, autoclose flag, button
 * texts and call type from an EndScreen setting, and styles both buttons with white text.
 * setStyleMode can restyle the icons, text, overlay and ring for mode 1 or any other value. Click
 * listeners are wrapped so that each tap hides the ring before the caller's listener runs, and
 * showProgress shows the ring again and clears the blurred image.
 */
package tv.melsadex.sdk.adContent.views.componentView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.ResourceUtils;

import tv.melsadex.adserver.adData.setting.components.EndScreen;

/**
 * Container view for EndScreen Component.
 * This EndScreen view contains a donut progress, a replay button, a call button, an overlay view and a blurring view.
 */
public class EndScreenView extends RelativeLayout {

    /**
     * Picks the call button icon in applyButtonIcons. It starts as "watchMore" and is only
     * replaced by a non-null type, so the switch there never sees null.
     */
    private String callButtonType = "watchMore";

    //<editor-fold desc="Class fields">
    public int countDown;
    public boolean autoclose;
    public static int defaultCountdown = 500;

    //</editor-fold>

    //<editor-fold desc="ViewTag">
    private DonutProgress donutProgress;
    private TextView replayButton;
    private TextView callButton;
    private ImageView blurringView;
    private View overlayView;

    //</editor-fold>

    //<editor-fold desc="Constructor">
    public EndScreenView(Context context) {
        super(context);
    }

    public EndScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EndScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    //</editor-fold>

    //<editor-fold desc="View lifecycle">
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children are looked up by resource name rather than by a generated id constant. Every
        // setter below, except setBlurredImage and the null check in showProgress, dereferences
        // these fields without a check. They must be called only after inflation from a layout
        // that holds these ids.
        donutProgress = (DonutProgress) this.findViewById
                (ResourceUtils.getResourceId
                        (this.getContext(),"id", "melsadex_end_screen_donut_progress"));
        replayButton = (TextView) this.findViewById
                (ResourceUtils.getResourceId
                        (this.getContext(),"id", "melsadex_end_screen_replay_btn"));
        callButton = (TextView) this.findViewById
                (ResourceUtils.getResourceId
                        (this.getContext(),"id", "melsadex_end_screen_call_btn"));
        blurringView = (ImageView) this.findViewById
                (ResourceUtils.getResourceId
                        (this.getContext(),"id", "melsadex_end_screen_blurring_view"));
        overlayView =  this.findViewById
                (ResourceUtils.getResourceId
                        (this.getContext(),"id", "melsadex_end_screen_overlay_view"));



    }
    //</editor-fold>

    //<editor-fold desc="Methods">
    /*
    *Setter
     */
    public void setCountDown(int countDown) {
        this.countDown = countDown;
        // The ring's maximum is the countdown times 1000. For example, a countdown of 5 gives a
        // max of 5000. Countdowns above 2147483 overflow the int.
        this.donutProgress.setMax(countDown * 1000);
    }

    public void setReplayClickListener(View.OnClickListener clickListener) {
        // The listener is wrapped so that the ring is hidden before the caller's handler runs.
        replayButton.setOnClickListener(new ClickDelegate(clickListener));
    }

    public void setCallClickListener(View.OnClickListener clickListener) {
        callButton.setOnClickListener(new ClickDelegate(clickListener));
    }

    public void setReplayText(String text) {
        replayButton.setText(text);
    }


    public void setCallButtonText(String text) {
        callButton.setText(text);
    }

    /*
    *Show/hide
     */
    public void showProgress() {
        donutProgress.setVisibility(VISIBLE);
        // Only the blurring view is null-checked. When it is present, its bitmap is replaced with
        // a transparent color, so the blurred frame is cleared while the ring shows.
        if(blurringView != null){

            blurringView.setImageResource(android.R.color.transparent);

        }
    }

    public void hideProgress() {
        donutProgress.setVisibility(GONE);
    }

    /*
    *Getter
     */

    public int getCountDown() {
        return this.countDown;
    }

    public boolean isAutoclose() {
        return this.autoclose;
    }

    public void setAutoclose(final boolean autoclose) {
        this.autoclose = autoclose;
    }

    public DonutProgress getDonutProgress() {
        return donutProgress;
    }


    public void applyEndScreen(final EndScreen endScreen) {

        // A null setting leaves every current value and style unchanged.
        if (endScreen == null) {
            return;
        }

        setAutoclose(endScreen.getAutoclose());
        // This call needs donutProgress, so applyEndScreen may only run after onFinishInflate.
        setCountDown(endScreen.getCountdown());
        // getReplayButton() and getCallButton() are dereferenced directly, so the setting must
        // supply both. A null text keeps whatever the layout already shows.
        String text = endScreen.getReplayButton().mText;

        if (text != null) {
            setReplayText(text);
        }
        text = endScreen.getCallButton().mText;
        if (text != null) {
            setCallButtonText(text);
        }
        text = endScreen.getCallButton().mType;
        if (text != null) {
            callButtonType = text;
        }
        // Mode 0 gives white text and icons. A later setStyleMode call can override this.
        applyButtonIcons(0);

    }

    public void setDrawableResCallBtn(Drawable drawable){
        callButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

    }

    public void setDrawableResReplayBtn(Drawable drawable){
        replayButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    private void applyButtonIcons(final int colorMode) {
        int ic_call_btn;
        // Types are matched exactly and are case-sensitive. "watchMore" and any unknown type both
        // use the learn-more icon.
        switch (callButtonType) {
            case "bookNow":
                ic_call_btn = ResourceUtils.getResourceId(EndScreenView.this.getContext(), "drawable", "ic_melsadex_sdk_book_now");
                break;
            case "contactUs":
                ic_call_btn = ResourceUtils.getResourceId(EndScreenView.this.getContext(), "drawable", "ic_melsadex_sdk_contact_us");
                break;
            case "download":
                ic_call_btn = ResourceUtils.getResourceId(EndScreenView.this.getContext(),"drawable", "ic_melsadex_sdk_download");
                break;
            case "learnMore":
                ic_call_btn = ResourceUtils.getResourceId(EndScreenView.this.getContext(),"drawable", "ic_melsadex_sdk_learn_more");
                break;
            case "shopNow":
                ic_call_btn = ResourceUtils.getResourceId(EndScreenView.this.getContext(), "drawable", "ic_melsadex_sdk_shop_now");
                break;
            case "subscribe":
                ic_call_btn = ResourceUtils.getResourceId(EndScreenView.this.getContext(), "drawable", "ic_melsadex_sdk_subscribe");
                break;
            case "watchMore":
                ic_call_btn = ResourceUtils.getResourceId(EndScreenView.this.getContext(),"drawable", "ic_melsadex_sdk_learn_more");
                break;
            default:
                ic_call_btn = ResourceUtils.getResourceId(EndScreenView.this.getContext(), "drawable", "ic_melsadex_sdk_learn_more");

        }
        Drawable callIcon;
        Drawable replayIcon ;
        // On API 21 and above, the overload that takes a theme is used (null here). Older releases
        // only have the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            callIcon = getResources().getDrawable(ic_call_btn, null);
            replayIcon =  getResources().getDrawable(ResourceUtils.getResourceId(EndScreenView.this.getContext(),"drawable", "ic_melsadex_sdk_replay"), null);

        } else {
            callIcon = getResources().getDrawable(ic_call_btn);
            replayIcon = getResources().getDrawable(ResourceUtils.getResourceId(EndScreenView.this.getContext(),"drawable", "ic_melsadex_sdk_replay"));
        }
        // default white
        int colorText = Color.WHITE;
        if (colorMode == 1){
            colorText =  Color.parseColor(getResources().getString(ResourceUtils.getResourceId(EndScreenView.this.getContext(), "color", "melsadex_endscreen_text_dark")));
        }
        else{
            // light mode: the parsed color is not applied, the text stays white
            Color.parseColor(getResources().getString(ResourceUtils.getResourceId(EndScreenView.this.getContext(), "color", "melsadex_endscreen_text_light")));

        }


        // Icons are set only when both resolved. The text colors below are applied either way.
        if(callIcon != null && replayIcon != null) {
            // MULTIPLY with white keeps the icon's own colors, because each channel is multiplied
            // by 1. With the dark color, the icon is darkened toward that color.
            callIcon.setColorFilter(colorText, PorterDuff.Mode.MULTIPLY);
            replayIcon.setColorFilter(colorText, PorterDuff.Mode.MULTIPLY);
            setDrawableResCallBtn(callIcon);
            setDrawableResReplayBtn(replayIcon);
        }

        replayButton.setTextColor(colorText);
        callButton.setTextColor(colorText);
    }

    /**
     * For mode 1, the overlay gets the light background and the ring and text use the dark text
     * color. Any other value gives the dark background with the light text color.
     */
    public void setStyleMode(int mode) {
        applyButtonIcons(mode);
        int colorDonut;

        // The light text color is the default for the ring and is only replaced in mode 1.
        colorDonut = Color.parseColor(getResources().getString(ResourceUtils.getResourceId(EndScreenView.this.getContext(), "color", "melsadex_endscreen_text_light")));
        if(mode == 1) {
            overlayView.setBackgroundResource(ResourceUtils.getResourceId(EndScreenView.this.getContext(), "color", "melsadex_endscreen_background_light"));
            colorDonut = Color.parseColor(getResources().getString(ResourceUtils.getResourceId(EndScreenView.this.getContext(), "color", "melsadex_endscreen_text_dark")));

        }
        else{
            overlayView.setBackgroundResource(ResourceUtils.getResourceId(EndScreenView.this.getContext(), "color", "melsadex_endscreen_background_dark"));

        }
        donutProgress.setTextColor(colorDonut);
        donutProgress.setFinishedStrokeColor(colorDonut);
        donutProgress.setInnerBottomTextColor(colorDonut);
        donutProgress.setTextColor(colorDonut);

    }

    public void setHeight(int height, Float ratio) {

        // Both dimensions get 2 extra pixels. For example, height 100 with ratio 1.5 gives a
        // height of 102 and a width of 152. A null ratio leaves the width as it was.
        getLayoutParams().height =  height + 2;
        if (ratio != null) {
            getLayoutParams().width =  (int)(height * ratio.floatValue()) + 2;
        }
        // Layout params must already exist, either set by a parent or assigned earlier. Passing
        // the same object back through setLayoutParams makes the view lay out again with the
        // edited size.
        setLayoutParams(getLayoutParams());
    }

    public void setBlurredImage(Bitmap bitmap) {
        // A null bitmap, or a layout with no blurring view, leaves the current image in place.
        if (bitmap == null || blurringView == null) {
            return;
        }

        blurringView.setImageBitmap(bitmap);
    }

    //</editor-fold>

    //<editor-fold desc="Utils">

    /**
     * ClickDelegate
     * to be able to add logic on the user click.
     */

    private class ClickDelegate implements android.view.View.OnClickListener {

        //<editor-fold desc="Class fields">
        /**
         * the view onClickListener that will receive user click event
         */
        private View.OnClickListener delegate;

        //</editor-fold>

        //<editor-fold desc="Constructor">
        public ClickDelegate(View.OnClickListener listener) {
            // The listener is stored as given. A null one would fail only when a click arrives.
            this.delegate = listener;
        }

        //</editor-fold>

        //<editor-fold desc="Overridden methods">
        @Override
        public void onClick(View v) {
            // The ring is hidden first, so it is already gone by the time the caller's handler
            // runs. showProgress can bring it back.
            EndScreenView.this.hideProgress();
            delegate.onClick(v);
        }
        //</editor-fold>
    }
    //</editor-fold>
}
