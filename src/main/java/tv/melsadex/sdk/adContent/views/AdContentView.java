/*
 * A FrameLayout that receives the "melsadex_ad_content_view" layout when setViewHierarchy runs,
 * and then finds its content frame and close button by id. Until then, the width, height and
 * layout-param queries fall back to this view itself. The display image layout is handed in from
 * outside and taken back out of the content frame by removeDisplayImageLayout.
 */
package tv.melsadex.sdk.adContent.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.core.ResourceUtils;
import tv.melsadex.sdk.adContent.display.views.DisplayFrameLayout;

/**
 * The publisher's view an ad is shown in. Its hierarchy (the content frame and the close button)
 * comes from the "melsadex_ad_content_view" layout.
 */
public class AdContentView extends FrameLayout {

    protected ViewGroup contentView;
    protected View closeButton;
    protected DisplayFrameLayout displayImageLayout;

    public AdContentView(Context context) {
        super(context);
    }

    public AdContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds the view's hierarchy from the SDK layout.
     */
    public void setViewHierarchy() {
        // With attachToRoot true, the inflated views become children of this view. Until this
        // runs, getContentView and getCloseButton return null.
        LayoutInflater.from(getContext()).inflate(ResourceUtils.getResourceId(getContext(), "layout", "melsadex_ad_content_view"), this, true);
        contentView = (ViewGroup) findViewById(ResourceUtils.getResourceId(getContext(), "id", "melsadex_content_container"));
        closeButton = findViewById(ResourceUtils.getResourceId(getContext(), "id", "melsadex_close_button"));
    }

    /**
     * True once the hierarchy is built.
     */
    public boolean hasViewHierarchy() {
        // Depends only on the content frame. If the layout lacks its id, this stays false even
        // after setViewHierarchy.
        return contentView != null;
    }

    /**
     * The frame the ad's content goes in.
     */
    public ViewGroup getContentView() {
        return contentView;
    }

    public int getContentWidth() {
        return contentView != null ? contentView.getWidth() : getWidth();
    }

    public int getContentHeight() {
        return contentView != null ? contentView.getHeight() : getHeight();
    }

    public MarginLayoutParams getContentLayoutParams() {
        ViewGroup.LayoutParams params = contentView != null ? contentView.getLayoutParams() : getLayoutParams();
        if (params instanceof MarginLayoutParams) {
            return (MarginLayoutParams) params;
        }
        // Params that are not MarginLayoutParams are copied into a new MarginLayoutParams that is
        // not set on any view. Changing its margins has no effect until it is applied. With no
        // params at all, the width is match_parent and the height wrap_content.
        return new MarginLayoutParams(params != null ? params : new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public View getCloseButton() {
        return closeButton;
    }

    public DisplayFrameLayout getDisplayImageLayout() {
        return displayImageLayout;
    }

    public void setDisplayImageLayout(DisplayFrameLayout layout) {
        this.displayImageLayout = layout;
    }

    @SuppressWarnings("deprecation")
    public void setDisplayImage(Bitmap bitmap) {
        if (displayImageLayout != null) {
            // The bitmap becomes the layout's background, so it is stretched to the layout's size.
            // Without a layout set, the bitmap is dropped.
            displayImageLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
        }
    }

    /**
     * Removes the ad's image when the ad is closed.
     */
    public void removeDisplayImageLayout() {
        if (displayImageLayout != null) {
            if (contentView != null) {
                // Removes the layout only from the content frame. The field is cleared in every
                // case, so setDisplayImage does nothing until a new layout is set.
                contentView.removeView(displayImageLayout);
            }
            displayImageLayout = null;
        }
    }
}
