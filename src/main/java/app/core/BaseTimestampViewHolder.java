package app.core;

import android.content.Context;
import android.database.Cursor;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.TFApplication;

import java.util.Date;

public abstract class BaseTimestampViewHolder extends BaseListAdapter.BaseViewHolder implements Animation.AnimationListener {

    /**
     * Both paddings are read once when the class loads, which needs the application instance to
     * exist by then.
     */
    protected static int largePadding = (int) TFApplication.getInstance().getApplicationContext().getResources().getDimension(R.dimen.padding_large);
    protected static int smallPadding = (int) TFApplication.getInstance().getApplicationContext().getResources().getDimension(R.dimen.padding_small);

    /**
     * The view where the day separator is displayed
     */
    protected TextView daySeparatorView;

    private Animation fadeOutAnimation;

    /**
     * Message sent/received timestamp
     */
    protected TextView timestampView;

    /**
     * Swipe listener
     */
    protected SwipeListener listener;

    /**
     * The context of the view.
     */
    protected Context context;

    private boolean showsTimestamp;
    private boolean voicemail;

    public BaseTimestampViewHolder(View view) {
        super(view);
        context = view.getContext();
        timestampView = (TextView) view.findViewById(R.id.item_timestamp);
        FontUtils.applyFont(context, timestampView, "fonts/Roboto-Regular.ttf");
        daySeparatorView = (TextView) view.findViewById(R.id.item_day_separator);
        fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        fadeOutAnimation.setAnimationListener(this);
    }

    /**
     * Sets the swipe listener
     *
     * @param listener {@link SwipeListener}
     */
    public void setListener(SwipeListener listener) {
        this.listener = listener;
    }

    public void bind(Cursor cursor, boolean isJoined, boolean isSeparatorVisible) {
        if (getDaySeparator() != null) {
            // The day separator shows for the first cursor row, or whenever isSeparatorVisible is
            // false.
            boolean daySeparatorVisibility = cursor.isFirst() || !isSeparatorVisible;
            getDaySeparator().setVisibility(daySeparatorVisibility ? View.VISIBLE : View.GONE);
            if (daySeparatorVisibility) {
                // Column 6 supplies the separator date. Column 11 equal to 5 marks voicemail.
                getDaySeparator().setText(formatDateSeparator(context, cursor.getLong(6)));
            }
        }
        timestampView.setText(ConversationColumns.getFormattedTimestamp(cursor));

        voicemail = cursor.getInt(11) == 5;

        if (canShowTimestamp()) {
            // The timestamp is visible when column 3 is 1, or when column 11 is 2, 3 or 5.
            // Otherwise it is INVISIBLE, so it still holds its space.
            showsTimestamp = cursor.getInt(3) == 1 || cursor.getInt(11) == 2 || cursor.getInt(11) == 3 || cursor.getInt(11) == 5;
            if (showsTimestamp) {
                timestampView.setVisibility(View.VISIBLE);
            } else {
                timestampView.setVisibility(View.INVISIBLE);
            }
        }

        // The compact layout is used only when the row is joined and the flag is also true.
        if (isJoined && isSeparatorVisible) {
            updateLayoutWithoutSeparator();
        } else {
            updateLayoutWithSeparator();
        }

    }

    /**
     * Formats a date into a human-readable form describing "Today", "Yesterday", or the data format and the formatted date
     */
    protected static String formatDateSeparator(Context context, long timestamp) {
        // Checks run in order: today, then yesterday, then a full date.
        if (DateUtils.isToday(timestamp)) {
            return context.getString(R.string.today_separator);
        } else if (TimeFormatter.isYesterday(timestamp)) {
            return context.getString(R.string.yesterday_separator);
        } else {
            String dateFormat = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
            // When the system date-format setting is unset or empty, TimeFormatter.isoDate is used
            // instead.
            if (TextUtils.isEmpty(dateFormat)) {
                return context.getString(R.string.date_separator, TimeFormatter.isoDate.format(new Date(timestamp)));
            } else {
                return context.getString(R.string.date_separator, DateFormat.format(dateFormat, timestamp).toString());
            }
        }
    }

    public boolean isVoicemail() {
        return voicemail;
    }

    /**
     * Returns the view holding the day separator
     *
     * @return {@link TextView}
     */
    protected TextView getDaySeparator() {
        return daySeparatorView;
    }

    protected abstract void updateLayoutWithoutSeparator();

    protected abstract void updateLayoutWithSeparator();

    /**
     * Makes the timestamp view visible (if the method overrides is allowed of course<br/>
     * Any child of the class that returns true to {@link #canShowTimestamp()} should call this method when timestamp needs to be visible
     */
    public void showTimestamp() {
        // Gated by canShowTimestamp. hideTimestamp below is not gated.
        if (canShowTimestamp()) {
            timestampView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every object extending the class should determine if adding a timestamp to the object is allowed<br/>
     * If false all calls to {@link #showTimestamp()} should fail<br/>
     * By default it returns true
     *
     * @return true if showing the timestamp is allowed, false otherwise
     */
    protected boolean canShowTimestamp() {
        return true;
    }

    /**
     * Hides a timestamp, if it's visible
     */
    public void hideTimestamp() {
        timestampView.setVisibility(View.INVISIBLE);
    }

    /**
     * Animates a timestamp from visible to invisible
     */

    public void animateTimestampOut() {
        // A fade starts only from the visible state. The one animation instance is reused for
        // every call.
        if (timestampView.getVisibility() == View.VISIBLE) {
            timestampView.startAnimation(fadeOutAnimation);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.animation.Animation.AnimationListener#onAnimationStart(android.view.animation.Animation)
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    /*
     * (non-Javadoc)
     * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // A view animation does not change visibility, so the view is hidden when the fade ends.
        // Without this it would reappear.
        hideTimestamp();
    }

    /*
     * (non-Javadoc)
     * @see android.view.animation.Animation.AnimationListener#onAnimationRepeat(android.view.animation.Animation)
     */
    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    public void onAttached() {

    }

    public void onDetached() {

    }

    /**
     * Used to ask whether a swipe may dismiss the row, and to report that it did.
     */
    public interface SwipeListener {

        boolean canDismiss();

        void onDismiss();
    }
}
