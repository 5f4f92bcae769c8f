/*
 * Inbox row that displays a native ad instead of a conversation. bind passes the cursor and this
 * holder to the preferences store's bindNativeAd, with this holder serving as the NativeAdView
 * whose setters fill the icon, title, description, sponsor label and the action and play buttons.
 * Views are looked up once in the constructor. Swipe support is switched on or off through
 * setSwipeable, and the only swipe option offered is delete. refreshOptions installs a new promo
 * touch listener on the item view.
 */
package app.core;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.TFApplication;
import com.galvidex.textfree.call.ui.SwipeOptionsContainerView;
import com.galvidex.textfree.call.ui.TFProfilePictureView;

public class InboxPromoViewHolder extends LongPressViewHolder implements NativeAdNotifier.NativeAdView {
    private TextView actionButton;
    private TextView descriptionView;
    private TFProfilePictureView iconView;
    private TextView playButton;
    private TextView sponsorLabel;
    private TextView titleView;

    public InboxPromoViewHolder(View view, SwipeViewHolder.SwipeListener swipeListener) {
        super(view, swipeListener);
        // Every setter dereferences a field filled here, so the lookups must finish before the ad
        // binding calls back into this holder.
        initViews();
    }

    private void initViews() {
        this.iconView = (TFProfilePictureView) this.itemView.findViewById(R.id.icon);
        // The ad icon is drawn by a profile picture view set to the INBOX picture type, matching
        // the styling of conversation rows.
        this.iconView.setPictureType(TFProfilePictureView.ProfilePictureType.INBOX);
        this.titleView = (TextView) this.itemView.findViewById(R.id.title);
        this.descriptionView = (TextView) this.itemView.findViewById(R.id.description);
        this.sponsorLabel = (TextView) this.itemView.findViewById(R.id.sponsor_label);
        this.actionButton = (TextView) this.itemView.findViewById(R.id.action_button);
        this.playButton = (TextView) this.itemView.findViewById(R.id.play_button);
    }

    @Override
    public void bind(Cursor cursor) {
        TFApplication.getTFApplication().getPreferencesStore().bindNativeAd(cursor, this);
    }

    @Override
    public SwipeOptionsContainerView.SwipeOption[] getSwipeOptions() {
        // A new one-element array is built on each call, holding only DELETE.
        return new SwipeOptionsContainerView.SwipeOption[]{SwipeOptionsContainerView.SwipeOption.DELETE};
    }

    @Override
    public void setIconUrl(String str) {
        this.iconView.setContactWithFlags(0, str, "", true, true);
    }

    @Override
    public void setTitle(String str) {
        this.titleView.setText(str);
    }

    @Override
    public void setDescription(String str) {
        this.descriptionView.setText(str);
    }

    /**
     * The visibility setters take View constants (VISIBLE, INVISIBLE or GONE) and pass them
     * straight to the view.
     */
    @Override
    public void setActionButtonVisibility(int i) {
        this.actionButton.setVisibility(i);
    }

    @Override
    public void setPlayButtonVisibility(int i) {
        this.playButton.setVisibility(i);
    }

    @Override
    public void setActionButtonText(String str) {
        this.actionButton.setText(str);
    }

    @Override
    public void setSponsorLabel(String str) {
        this.sponsorLabel.setText(str);
    }

    @Override
    public void setDescriptionVisibility(int i) {
        this.descriptionView.setVisibility(i);
    }

    @Override
    public void setSponsorLabelVisibility(int i) {
        this.sponsorLabel.setVisibility(i);
    }

    @Override
    public void setSwipeable(boolean z) {
        // Maps the ad interface's swipe switch onto the swipe support inherited through
        // LongPressViewHolder.
        setSwipeEnabled(z);
    }

    @Override
    public void refreshOptions() {
        // Each call replaces any earlier touch listener on the item view with a new one bound to
        // this holder.
        this.itemView.setOnTouchListener(new InboxPromoTouchListener(this));
    }
}
