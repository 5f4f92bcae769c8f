/*
 * Binds one inbox row from a cursor and runs its press-and-hold-to-call animation. bind reads
 * fixed cursor columns to fill the name, picture, date and preview, and records row flags that
 * getSwipeOptions and getLongClickAction read later. startAnimation builds a press set and a
 * progress set and stores them in shared fields. reverseAnimation undoes whichever set is active
 * and then clears both. refreshOptions returns every animated view to its resting values.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.ui.SwipeOptionsContainerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CallLogViewHolder extends InboxItemViewHolder
{
    /**
     * These flags are set by bind. isOutgoingCall is only updated on missed-call rows, and
     * getSwipeOptions only reads it for those rows.
     */
    private boolean isGroupCall;
    private boolean isBlocked;
    private boolean isPinned;
    private boolean isVoicemail;
    private boolean isMissedCallLog;
    private boolean isOutgoingCall;
    final TextView holdToCallLabel;
    final ImageView callButton;
    final ProgressBar progressBar;
    /**
     * startAnimation builds and stores this set but does not start it. reverseAnimation takes its
     * smooth-reverse path only while the set is running.
     */
    AnimatorSet progressAnimator;
    private AnimatorSet pressAnimator;
    private AnimatorSet progressReverseAnimator;
    CallLogActionListener actionListener;
    
    /**
     * Calls refreshOptions so a new holder starts in the unpressed look.
     */
    public CallLogViewHolder(final View itemView, final CallLogActionListener actionListener, final SwipeListener swipeListener) {
        super(itemView, swipeListener);
        this.actionListener = actionListener;
        this.callButton = (ImageView)itemView.findViewById(R.id.call_button_view);
        this.holdToCallLabel = (TextView)itemView.findViewById(R.id.profile_hold_to_call_label);
        this.progressBar = (ProgressBar)itemView.findViewById(R.id.profile_picture_progress);
        this.refreshOptions();
    }
    
    @Override
    public boolean hasNewMessages(final Cursor cursor) {
        // A row that is not a missed-call log always reports new messages. A missed-call row
        // reports them only when column 8 holds 1.
        return !CursorTypeChecker.isMissedCallLog(cursor) || cursor.getInt(8) == 1;
    }
    
    @Override
    public void bind(final Cursor cursor) {
        super.bind(cursor);
        // Holders are reused across rows, so the flags are recomputed on every bind.
        this.isMissedCallLog = CursorTypeChecker.isMissedCallLog(cursor);
        this.isGroupCall = CursorTypeChecker.isGroupCall(cursor);
        this.isBlocked = CursorTypeChecker.isBlocked(cursor);
        this.isVoicemail = CursorTypeChecker.isVoicemail(cursor);
        if (this.isMissedCallLog) {
            this.isOutgoingCall = (cursor.getInt(8) == 1);
        }
        this.isPinned = (cursor.getInt(13) == 1);
        this.metadataView.setText((CharSequence)TimeFormatter.formatRelativeDate(this.context, cursor.getLong(22)));
        // Column 19 (rowKind) picks the preview text and icon below. Column 20 (direction) is only
        // read for kinds 3 and 7.
        final byte rowKind = (byte)cursor.getInt(19);
        final byte direction = (byte)cursor.getInt(20);
        final String string = cursor.getString(3);
        final String number = cursor.getString(9);
        final int int1 = cursor.getInt(7);
        int drawable = 0;
        // A value of 0 in column 7 takes the single-contact path. Any other value is treated as a
        // group whose members come from columns 4 and 6.
        if (int1 == 0) {
            String large = null;
            int smallProfile = 0;
            // When column 9 is "8" and column 10 is 3, a bundled drawable is shown and the picture
            // URL from column 5 is not used.
            if ("8".equals(cursor.getString(9)) && cursor.getInt(10) == 3) {
                smallProfile = R.drawable.pinger_logo_welcome;
            }
            else {
                large = cursor.getString(5);
            }
            this.profilePictureView.setContact(smallProfile, large, string);
        }
        else {
            final String memberNames = cursor.getString(6);
            final String pictureUrl = cursor.getString(5);
            final List<LabeledNumber> parseMembers = AppConfig.NumberNormalizer.parseMembers(cursor.getString(4), memberNames, true);
            String joinNames = null;
            String memberNumbers;
            // With no members, joinNames stays null and memberNumbers becomes the empty-group
            // string. Later lines compare against that string to pass null numbers and to force
            // ellipsizing.
            if (!parseMembers.isEmpty()) {
                joinNames = AppConfig.NumberNormalizer.joinNames(parseMembers);
                memberNumbers = AppConfig.DurationFormatter.formatNumbers(AppConfig.NumberNormalizer.joinNumbers(parseMembers).split(","));
            }
            else {
                memberNumbers = this.context.getString(R.string.empty_group);
            }
            // A stored group picture URL wins. Only without one is a picture built from the member
            // names and numbers.
            if (!TextUtils.isEmpty((CharSequence)pictureUrl)) {
                this.profilePictureView.setContact(0, pictureUrl, string);
            }
            else {
                this.profilePictureView.setContactsFromCsv(joinNames, memberNumbers.equals(this.context.getString(R.string.empty_group)) ? null : memberNumbers);
            }
            // The text is fitted after layout because commaEllipsize needs the measured width. The
            // listener then replaces the name set below with the member-number text, for example
            // when column 7 is 3 and the name is "A, B, C".
            if ((int1 > 1 && string.contains(", ")) || memberNumbers.equals(this.context.getString(R.string.empty_group))) {
                this.nameView.getViewTreeObserver().addOnGlobalLayoutListener(new EllipsizeOnLayoutListener(this, memberNumbers));
            }
        }
        CharSequence text = string;
        // When the name is the raw number and column 10 is 1, the number is shown formatted
        // instead.
        if (string.equals(number) && cursor.getInt(10) == 1) {
            text = AppConfig.DurationFormatter.formatNumber(number);
        }
        this.nameView.setText(text);
        // Unlisted row kinds get an empty preview, and drawable keeps its initial 0, which means
        // no icon.
        switch (rowKind) {
            default: {
                text = "";
                break;
            }
            case 3:
            case 7: {
                // Direction 1 is incoming: column 21 equal to 1 means answered, and anything else
                // means missed. Direction 2 is outgoing. Any other direction throws
                // IllegalArgumentException and aborts the bind.
                switch (direction) {
                    case 1: {
                        final boolean b = cursor.getInt(21) == 1;
                        if (b) {
                            text = this.context.getString(R.string.called_you_without_duration);
                        }
                        else {
                            text = this.context.getString(R.string.incoming_missed);
                        }
                        int n;
                        if (b) {
                            n = R.drawable.received_call_icon;
                        }
                        else {
                            n = R.drawable.missed_call_icon;
                        }
                        drawable = n;
                        break;
                    }
                    case 2: {
                        text = this.context.getString(R.string.outgoing_call_without_duration);
                        drawable = R.drawable.call_made_icon;
                        break;
                    }
                    default: {
                        throw new IllegalArgumentException("Unknown direction: " + direction);
                    }
                }
                break;
            }
            case 1:
            case 5:
            case 6: {
                // Kinds 1, 5 and 6 build the preview from the body in column 17 and the attachment
                // in column 18. The attachment icon appears only when column 18 is non-empty.
                final String attachment = cursor.getString(18);
                text = AppConfig.ContentValuesHelper.formatPreview(cursor.getString(17), attachment);
                if (TextUtils.isEmpty((CharSequence)attachment)) {
                    drawable = 0;
                }
                else {
                    drawable = R.drawable.attachment_icon;
                }
                break;
            }
            case 4: {
                text = this.context.getString(R.string.voicemail);
                drawable = R.drawable.voicemail_icon;
                break;
            }
            case 8: {
                text = this.context.getString(R.string.voicemail_transcription);
                drawable = 0;
                break;
            }
        }
        // Thread and brand projections are always rendered as HTML; others only when a plain preview holds markup or links
        final boolean renderAsHtml = cursor.getColumnCount() == BsmDatabase.ThreadListColumns.COLUMNS.length || cursor.getColumnCount() == BsmDatabase.BrandColumns.COLUMNS.length || (drawable == 0 && (text.toString().contains("<") || text.toString().contains("http")));
        String previewText;
        // fromHtml parses tags and entities, and toString drops the resulting spans, so only plain
        // text remains: "a &amp; <b>b</b>" becomes "a & b".
        if (renderAsHtml) {
            previewText = Html.fromHtml(text.toString(), (Html.ImageGetter)null, (Html.TagHandler)new HtmlSpanUtils.ListTagHandler()).toString();
        }
        else {
            previewText = text.toString();
        }
        this.lastMessageView.setText((CharSequence)previewText);
        // A resource id of 0 clears the left icon, so a recycled row does not keep an icon from an
        // earlier bind.
        this.lastMessageView.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
    }
    
    @Override
    protected boolean isHighlighted(final Cursor cursor) {
        return cursor.getInt(15) > 0;
    }
    
    @Override
    public SwipeOptionsContainerView.SwipeOption[] getSwipeOptions() {
        // Missed-call rows get the two-option set when column 8 marked them, and delete-only
        // otherwise. Group, blocked and voicemail rows get the four contact options, using the
        // favorited variant when the row is pinned. Every other row gets the non-contact set.
        if (this.isMissedCallLog) {
            SwipeOptionsContainerView.SwipeOption[] array;
            if (this.isOutgoingCall) {
                array = CallLogViewHolder.groupOptions;
            }
            else {
                array = CallLogViewHolder.deleteOnlyOptions;
            }
            return array;
        }
        if (this.isGroupCall || this.isBlocked || this.isVoicemail) {
            SwipeOptionsContainerView.SwipeOption[] options;
            if (this.isPinned) {
                options = CallLogViewHolder.favoritedContactOptions;
            }
            else {
                options = CallLogViewHolder.contactOptions;
            }
            return options;
        }
        return CallLogViewHolder.nonContactOptions;
    }
    
    @Override
    protected void resetSwipe() {
        super.resetSwipe();
        this.reverseAnimation();
    }
    
    @Override
    protected Runnable getLongClickAction() {
        Runnable runnable = null;
        if (!this.isMissedCallLog) {
            runnable = new SwipeCloseRunnable(this);
        }
        return runnable;
    }
    
    final void startAnimation() {
        // Detaches any pending reverse set so it no longer calls back once a new press begins.
        this.cancelProgressAnimation();
        final AnimatorSet progressAnimator = new AnimatorSet();
        this.progressAnimator = progressAnimator;
        // Progress goes from 0 to 100 while the bar rotates from -90 to 30 degrees, over 1000 ms
        // with deceleration. reverseAnimation relies on this order, reading the progress animator
        // at child index 0 and rotation at index 1.
        final ObjectAnimator ofInt = ObjectAnimator.ofInt((Object)this.progressBar, "progress", new int[] { 0, 100 });
        final ObjectAnimator ofFloat = ObjectAnimator.ofFloat((Object)this.progressBar, "rotation", new float[] { -90.0f, 30.0f });
        progressAnimator.playTogether(new Animator[] { ofInt, ofFloat });
        progressAnimator.setDuration(1000L);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        if (this.actionListener != null) {
            this.actionListener.onPositionChanged(this.getAdapterPosition());
        }
        progressAnimator.addListener((Animator.AnimatorListener)new DelayedCollapseListener(this));
        final ObjectAnimator duration = ObjectAnimator.ofFloat((Object)this.holdToCallLabel, "alpha", new float[] { 0.0f, 1.0f }).setDuration(250L);
        duration.setStartDelay(250L);
        final ObjectAnimator lastMessageFadeOut = ObjectAnimator.ofFloat((Object)this.lastMessageView, "alpha", new float[] { 1.0f, 0.0f }).setDuration(250L);
        // The name slides down by the gap between the two text views: tops at 12 and 48 px move it
        // 36 px into the place of the fading preview.
        final ObjectAnimator nameSlideDown = ObjectAnimator.ofFloat((Object)this.nameView, "translationY", new float[] { 0.0f, this.lastMessageView.getTop() - this.nameView.getTop() });
        final ObjectAnimator pictureScaleX = ObjectAnimator.ofFloat((Object)this.profilePictureView, "scaleX", new float[] { 1.0f, 1.2f });
        final ObjectAnimator pictureScaleY = ObjectAnimator.ofFloat((Object)this.profilePictureView, "scaleY", new float[] { 1.0f, 1.2f });
        final ObjectAnimator pictureFadeOut = ObjectAnimator.ofFloat((Object)this.profilePictureView, "alpha", new float[] { 1.0f, 0.0f }).setDuration(250L);
        final ObjectAnimator callButtonFadeIn = ObjectAnimator.ofFloat((Object)this.callButton, "alpha", new float[] { 0.0f, 1.0f });
        final ObjectAnimator callButtonScaleX = ObjectAnimator.ofFloat((Object)this.callButton, "scaleX", new float[] { 0.5f, 1.0f });
        final ObjectAnimator callButtonScaleY = ObjectAnimator.ofFloat((Object)this.callButton, "scaleY", new float[] { 0.5f, 1.0f });
        (this.pressAnimator = new AnimatorSet()).playTogether(new Animator[] { duration, lastMessageFadeOut, nameSlideDown, pictureScaleX, pictureScaleY, pictureFadeOut, callButtonFadeIn, callButtonScaleX, callButtonScaleY });
        // The set's 500 ms is applied to every child, so all these changes run over 500 ms. The
        // label also waits out its own 250 ms start delay.
        this.pressAnimator.setDuration(500L);
        this.pressAnimator.addListener((Animator.AnimatorListener)new ReopenAnimatorListener(this));
        this.itemView.setOnTouchListener((View.OnTouchListener)new ReleaseTouchListener(this));
        this.pressAnimator.start();
    }
    
    private void cancelProgressAnimation() {
        if (this.progressReverseAnimator != null) {
            this.progressReverseAnimator.removeAllListeners();
            this.progressReverseAnimator = null;
        }
    }
    
    /**
     * Listeners are removed before each set is dropped, so callbacks such as the collapse listener
     * added in startAnimation no longer fire.
     */
    private void clearAnimators() {
        if (this.pressAnimator != null) {
            this.pressAnimator.removeAllListeners();
            this.pressAnimator = null;
        }
        if (this.progressAnimator != null) {
            this.progressAnimator.removeAllListeners();
            this.progressAnimator = null;
        }
    }
    
    final void reverseAnimation() {
        // While the ring is still filling, a new set runs it from its current values back to 0 and
        // -90 degrees. The press set's children are handed to ReverseAnimationListener.
        if (this.progressAnimator != null && this.progressAnimator.isRunning()) {
            final ObjectAnimator objectAnimator = (ObjectAnimator)this.progressAnimator.getChildAnimations().get(0);
            final ObjectAnimator rotationAnimator = (ObjectAnimator)this.progressAnimator.getChildAnimations().get(1);
            final int intValue = (int)objectAnimator.getAnimatedValue("progress");
            final float floatValue = (float)rotationAnimator.getAnimatedValue("rotation");
            final float animatedFraction = objectAnimator.getAnimatedFraction();
            final ObjectAnimator ofInt = ObjectAnimator.ofInt((Object)this.progressBar, "progress", new int[] { intValue, 0 });
            final ObjectAnimator ofFloat = ObjectAnimator.ofFloat((Object)this.progressBar, "rotation", new float[] { floatValue, -90.0f });
            (this.progressReverseAnimator = new AnimatorSet()).playTogether(new Animator[] { ofInt, ofFloat });
            final ArrayList<Animator> childAnimations = this.pressAnimator.getChildAnimations();
            // The duration is the animated fraction times 1000 ms, scaled by 0.66: a fraction of
            // 0.5 gives 500, then 330 ms.
            this.progressReverseAnimator.setDuration((long)((long)(animatedFraction * 1000.0f) * 0.66f));
            this.progressReverseAnimator.setInterpolator(new AccelerateInterpolator());
            this.progressReverseAnimator.addListener((Animator.AnimatorListener)new ReverseAnimationListener(this, childAnimations));
            this.progressReverseAnimator.start();
        }
        else if (this.pressAnimator != null) {
            this.pressAnimator.removeAllListeners();
            if (this.pressAnimator.isRunning()) {
                final Iterator<Animator> iterator = this.pressAnimator.getChildAnimations().iterator();
                while (iterator.hasNext()) {
                    ((ObjectAnimator)iterator.next()).reverse();
                }
            }
            else if (this.pressAnimator.isStarted()) {
                this.pressAnimator.cancel();
                this.refreshOptions();
            }
        }
        // Runs on every path, so after any reverse the next press rebuilds both sets from scratch.
        this.clearAnimators();
    }
    
    /**
     * These are the start values of the press animations.
     */
    public void refreshOptions() {
        this.callButton.setAlpha(0.0f);
        this.callButton.setScaleX(0.5f);
        this.callButton.setScaleY(0.5f);
        this.profilePictureView.setAlpha(1.0f);
        this.progressBar.setVisibility(View.INVISIBLE);
        this.profilePictureView.setScaleX(1.0f);
        this.profilePictureView.setScaleY(1.0f);
        this.holdToCallLabel.setAlpha(0.0f);
        this.nameView.setTranslationY(0.0f);
        this.lastMessageView.setAlpha(1.0f);
    }
    
    /**
     * Fixed option sets returned by getSwipeOptions. Every holder shares them, so they must not be
     * modified in place.
     */
    private static final SwipeOptionsContainerView.SwipeOption[] contactOptions = { SwipeOptionsContainerView.SwipeOption.CALL, SwipeOptionsContainerView.SwipeOption.FAVORITE, SwipeOptionsContainerView.SwipeOption.BLOCK, SwipeOptionsContainerView.SwipeOption.DELETE };
    private static final SwipeOptionsContainerView.SwipeOption[] nonContactOptions = { SwipeOptionsContainerView.SwipeOption.CALL, SwipeOptionsContainerView.SwipeOption.ADD, SwipeOptionsContainerView.SwipeOption.BLOCK, SwipeOptionsContainerView.SwipeOption.DELETE };
    private static final SwipeOptionsContainerView.SwipeOption[] favoritedContactOptions = { SwipeOptionsContainerView.SwipeOption.CALL, SwipeOptionsContainerView.SwipeOption.FAVORITED, SwipeOptionsContainerView.SwipeOption.BLOCK, SwipeOptionsContainerView.SwipeOption.DELETE };
    private static final SwipeOptionsContainerView.SwipeOption[] groupOptions = { SwipeOptionsContainerView.SwipeOption.LEAVE_GROUP, SwipeOptionsContainerView.SwipeOption.DELETE };
    private static final SwipeOptionsContainerView.SwipeOption[] deleteOnlyOptions = { SwipeOptionsContainerView.SwipeOption.DELETE };
    
    /**
     * startAnimation calls onPositionChanged with the pressed row's adapter position, and only
     * when a listener was given.
     */
    public interface CallLogActionListener
    {
        void onActionClick(final View view);
        
        void onPositionChanged(final int position);
    }
}
