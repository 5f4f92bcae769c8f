/*
 * Shows the activity's favorited icon for as long as an animation runs: visible when it starts,
 * invisible when it ends, and nothing changes on a repeat.
 */
package app.core;

import android.graphics.PointF;
import android.view.View;
import android.view.animation.Animation;

import com.galvidex.textfree.call.activities.InboxActivity;

/**
 * Shows the favorite sprite while it flies to the tab and hides it again when it arrives.
 */
public class FavoriteAnimationListener implements Animation.AnimationListener {
    final InboxActivity activity;
    final View favoritesTab;
    final PointF endLocation;
    final PointF clippingLocation;

    public FavoriteAnimationListener(InboxActivity activity, View favoritesTab, PointF endLocation, PointF clippingLocation) {
        this.activity = activity;
        this.favoritesTab = favoritesTab;
        this.endLocation = endLocation;
        this.clippingLocation = clippingLocation;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The icon is fetched from the activity on each call, not held by this listener.
        InboxActivity.getFavoritedIcon(activity).setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Hiding with INVISIBLE rather than GONE keeps the icon's layout space.
        InboxActivity.getFavoritedIcon(activity).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
