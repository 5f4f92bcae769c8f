/*
 * Shows a sorted list of BsmInfo items in an info bar, using two stacked InfoBarViews inside a
 * container. realView shows the top item, and animatedView slides in over it or slides away from
 * it when the top item changes. setItems sorts the new list and calls refreshViews. refreshViews
 * records analytics for a newly shown backend id, toggles visibility, and then either swaps the
 * shown item directly or starts a slide. The listener callbacks store a dismiss action, and
 * trackAction later reads it to label the analytics event. Impressions are sent only while a
 * non-null visibility gate reports enabled.
 */
package app.core;

import android.animation.Animator;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.TFApplication;
import com.galvidex.textfree.call.ui.InfoBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InfoBarController implements InfoBarView.InfoBarListener {

    /**
     * The height is read once from application resources when the class loads. It sizes both views
     * and is the slide distance.
     */
    private static final int infoBarHeight = TFApplication.getTFApplication().getResources().getDimensionPixelSize(R.dimen.info_bar_height);

    private final FrameLayout container;
    private final InfoBarView realView;
    private final InfoBarView animatedView;
    /**
     * The list is sorted by its natural ordering, and element 0 is the item shown. Every path in
     * the controller replaces it with a list rather than null.
     */
    private List<BsmInfo> items;
    /**
     * This is non-null only while a slide runs. SlideAnimatorListener clears it on end or cancel,
     * and isAnimating tests it.
     */
    private ViewPropertyAnimator pendingAnimator;
    /**
     * The listener callbacks set this value and trackAction consumes it. Only the close value 1 is
     * reset to 0 there, while 2 stays until resetDismissAction or another callback changes it.
     */
    private int dismissAction;
    /**
     * When this is null, reportImpression sends nothing.
     */
    private VisibilityGate visibilityGate;

    public interface VisibilityGate {
        boolean isEnabled();
    }

    public InfoBarController(Context context, FrameLayout container, VisibilityGate visibilityGate) {
        this.items = new ArrayList<>();
        this.container = container;
        this.animatedView = new InfoBarView(context);
        animatedView.setId(R.id.info_bar_animated_view);
        this.realView = new InfoBarView(context);
        realView.setId(R.id.info_bar_real_view);
        container.addView(realView, ViewGroup.LayoutParams.MATCH_PARENT, infoBarHeight);
        // animatedView is added second, so it starts above realView. Later code picks which view
        // is on top with bringToFront.
        container.addView(animatedView, ViewGroup.LayoutParams.MATCH_PARENT, infoBarHeight);
        // Both views stay hidden until setItems supplies a non-empty list.
        animatedView.setVisibility(View.GONE);
        realView.setVisibility(View.GONE);
        // 0: no action, 1: closed, 2: link clicked
        dismissAction = 0;
        this.visibilityGate = visibilityGate;
    }

    private void setDismissAction(int action) {
        dismissAction = action;
    }

    /**
     * Besides clearing the action, this sends an impression for the current top item, subject to
     * the visibility gate.
     */
    public void resetDismissAction() {
        dismissAction = 0;
        reportImpression(currentItem());
    }

    private void reportImpression(BsmInfo info) {
        if (info == null || visibilityGate == null || !visibilityGate.isEnabled()) {
            return;
        }
        AnalyticsHelper.InboxEvents.sendInboxNotification(info);
    }

    private void refreshViews(boolean animate) {
        // The last tracked backend id is kept through Preferences.InfoBarPrefs. A refresh that
        // keeps the same top item therefore does not track it again.
        String backendId = Preferences.InfoBarPrefs.getLastBackendId();
        if (currentItem() != null && (TextUtils.isEmpty(backendId) || !backendId.equals(currentItem().getBackendId()))) {
            // Items reported through isReportOnAppBoy are not tracked here, but their id is still
            // stored.
            if (!currentItem().isReportOnAppBoy()) {
                trackAction(currentItem().getBackendId());
            }
            Preferences.InfoBarPrefs.setLastBackendId(currentItem().getBackendId());
        }
        boolean active = items != null && items.size() > 0;
        animatedView.setVisibility(active ? View.VISIBLE : View.GONE);
        realView.setVisibility(active ? View.VISIBLE : View.GONE);
        if (active) {
            BsmInfo updatedInfo = items.get(0);
            // If the top item equals what realView already shows, the only effect is another
            // impression report, with no animation.
            if (!isDifferentItem(realView, updatedInfo)) {
                reportImpression(updatedInfo);
                return;
            }
            // A slide runs only when the caller asked for one and realView already shows an item.
            // Otherwise the view is simply updated.
            if (animate && realView.getInfo() != null) {
                // A negative compareByPriority means the new item ranks ahead of the shown one.
                boolean updatedHasPriority = updatedInfo.compareByPriority(realView.getInfo()) < 0;
                final float baseY = container.getY();
                if (updatedHasPriority) {
                    animatedView.setInfo(updatedInfo);
                    animatedView.bringToFront();
                    // A higher-priority item starts one bar above the container and slides down
                    // onto it. For example, with baseY 200 and a height of 48 it moves from 152 to
                    // 200 over 300 ms. The listener then copies the item into realView.
                    animatedView.setY(baseY - infoBarHeight);
                    pendingAnimator = animatedView.animate().y(baseY).setDuration(300).setListener(new SlideAnimatorListener(updatedInfo));
                    reportImpression(updatedInfo);
                } else {
                    animatedView.bringToFront();
                    // A lower-priority item goes the other way. animatedView takes the old item,
                    // covers realView at baseY and slides up by one bar height. realView already
                    // holds the new item underneath.
                    animatedView.setInfo(realView.getInfo());
                    animatedView.setY(baseY);
                    pendingAnimator = animatedView.animate().y(baseY - infoBarHeight).setDuration(300).setListener(new SlideAnimatorListener(updatedInfo));
                    realView.setInfo(updatedInfo);
                    reportImpression(realView.getInfo());
                }

                pendingAnimator.start();
            } else {
                realView.setInfo(updatedInfo);
                realView.bringToFront();
                reportImpression(updatedInfo);
            }
        }
    }

    public void setContainerVisible(boolean visible) {
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    /**
     * The check message states that this must be called on the main thread.
     */
    public void setItems(List<BsmInfo> items) {
        DebugChecksBase.check(BuildFlags.debug && Looper.myLooper() == Looper.getMainLooper(), "We should be on Main Thread here");
        if (isAnimating()) {
            // Cancelling a running slide makes SlideAnimatorListener clear pendingAnimator before
            // the new list is applied.
            pendingAnimator.cancel();
        }

        boolean refreshWithAnimation = false;
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            // Animation is requested only if the old list was non-empty and either list has more
            // than one item. Old 1 and new 1 gives false, old 1 and new 2 gives true, old 0 and
            // new 3 gives false, and old 2 and new 1 gives true.
            refreshWithAnimation = (this.items.size() > 1 || items.size() > 1) && this.items.size() > 0;
            // The caller's list is sorted in place and then kept by reference, not copied.
            Collections.sort(items);
            this.items = items;
        }

        refreshViews(refreshWithAnimation);
    }

    private boolean isDifferentItem(InfoBarView view, BsmInfo newItem) {
        return !newItem.equals(view.getInfo());
    }

    private boolean isAnimating() {
        return pendingAnimator != null;
    }

    private BsmInfo currentItem() {
        return (items != null && items.size() > 0) ? items.get(0) : null;
    }

    public void setInfoBarListener(InfoBarView.InfoBarListener listener) {
        realView.setInfoBarListener(listener);
    }

    /**
     * One analytics event is sent, labelled by the label for the backend id, with an action
     * parameter chosen by dismissAction. No event is sent when the label is empty, and values
     * other than 0, 1 and 2 do nothing.
     */
    private void trackAction(String backendId) {
        String infoBarLabel = AnalyticsHelper.InfobarAndPurchaseEvents.getInfobarLabel(backendId);
        switch (dismissAction) {
            case 0:
                if (!TextUtils.isEmpty(infoBarLabel)) {
                    AnalyticsEvent.create(infoBarLabel)
                            .addTarget(AnalyticsEvent.AnalyticsEventKey.FB, UniqueIdHolder.uniqueIdProvider)
                            .param("action", "no action")
                            .send();
                }
                break;
            case 1:
                if (!TextUtils.isEmpty(infoBarLabel)) {
                    AnalyticsEvent.create(infoBarLabel)
                            .addTarget(AnalyticsEvent.AnalyticsEventKey.FB, UniqueIdHolder.uniqueIdProvider)
                            .param("action", "close")
                            .send();
                }
                // Only a close is consumed here, so the next tracked item reports no action unless
                // another callback sets the action again.
                setDismissAction(0);
                break;
            case 2:
                if (!TextUtils.isEmpty(infoBarLabel)) {
                    AnalyticsEvent.create(infoBarLabel)
                            .addTarget(AnalyticsEvent.AnalyticsEventKey.FB, UniqueIdHolder.uniqueIdProvider)
                            .param("action", "click on link")
                            .send();
                }
                break;
            default:
        }
    }

    public FrameLayout getContainer() {
        return container;
    }

    /**
     * The close is stored in preferences. Items flagged by isReportOnAppBoy send a click report
     * request with the text "Clicks X" instead of the analytics event.
     */
    @Override
    public void onInfoBarCancel(BsmInfo item) {
        setDismissAction(1);
        Preferences.InfoBarPrefs.markInfoBarClosed();
        if (item.isReportOnAppBoy()) {
            new BsmReportRequest(
                    BsmReportRequest.TrackingEvent.CLICK,
                    TFApplication.getTFApplication().getString(R.string.brand_id),
                    item.getBackendId(),
                    "Clicks X"
            ).enqueue();
        } else {
            trackAction(item.getBackendId());
        }
    }

    /**
     * For flagged items the report carries the item's CTA URL, or "Button 1 Click" when the URL is
     * empty.
     */
    @Override
    public void onInfoBarAction(BsmInfo item) {
        setDismissAction(2);
        if (item.isReportOnAppBoy()) {
            new BsmReportRequest(
                    BsmReportRequest.TrackingEvent.CLICK,
                    TFApplication.getTFApplication().getString(R.string.brand_id),
                    item.getBackendId(),
                    !TextUtils.isEmpty(item.getCtaUrl()) ? item.getCtaUrl() : "Button 1 Click"
            ).enqueue();
        } else {
            trackAction(item.getBackendId());
        }
    }

    /**
     * Each slide carries the item that realView must show once the slide finishes.
     */
    private class SlideAnimatorListener implements Animator.AnimatorListener {
        private final BsmInfo item;

        public SlideAnimatorListener(BsmInfo item) {
            this.item = item;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            //Nothing to do
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // realView is brought back on top and given the final item, and then the slide is
            // marked as finished.
            realView.bringToFront();
            realView.setInfo(item);
            pendingAnimator = null;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // On cancel the only step is to clear the slide marker, leaving view contents for the
            // next refreshViews.
            pendingAnimator = null;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            //Nothing to do
        }
    }
}
