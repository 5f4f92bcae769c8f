package app.core;

import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Reads and writes the animated properties of one view. The float value is the view's alpha, the
 * int value its horizontal scroll and the alt int value its vertical scroll.
 */
final class ViewPropertyProxy {

    private static final Map<View, WeakReference<ViewPropertyProxy>> proxies = new WeakHashMap<View, WeakReference<ViewPropertyProxy>>();

    private final View view;

    private ViewPropertyProxy(View view) {
        this.view = view;
    }

    /**
     * One proxy per view; it is dropped together with the view.
     */
    static ViewPropertyProxy forView(View view) {
        synchronized (proxies) {
            WeakReference<ViewPropertyProxy> ref = proxies.get(view);
            ViewPropertyProxy proxy = ref == null ? null : ref.get();
            if (proxy == null) {
                proxy = new ViewPropertyProxy(view);
                proxies.put(view, new WeakReference<ViewPropertyProxy>(proxy));
            }
            return proxy;
        }
    }

    float getFloatValue() {
        return view.getAlpha();
    }

    void setFloatValue(float value) {
        view.setAlpha(value);
    }

    int getIntValue() {
        return view.getScrollX();
    }

    void setIntValue(int value) {
        view.scrollTo(value, view.getScrollY());
    }

    int getAltIntValue() {
        return view.getScrollY();
    }

    void setAltIntValue(int value) {
        view.scrollTo(view.getScrollX(), value);
    }

    float getRotation() {
        return view.getRotation();
    }

    void setRotation(float value) {
        view.setRotation(value);
    }

    /**
     * The scale is applied on both axes; the horizontal one is read back.
     */
    float getScale() {
        return view.getScaleX();
    }

    void setScale(float value) {
        view.setScaleX(value);
        view.setScaleY(value);
    }

    /**
     * The padding is applied on all four sides; the left one is read back.
     */
    float getPadding() {
        return view.getPaddingLeft();
    }

    void setPadding(float value) {
        int padding = (int) value;
        view.setPadding(padding, padding, padding, padding);
    }

    /**
     * The margin is applied on all four sides of views whose layout params hold margins; the left
     * one is read back, 0 for other views.
     */
    float getMargin() {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        return params instanceof ViewGroup.MarginLayoutParams ? ((ViewGroup.MarginLayoutParams) params).leftMargin : 0f;
    }

    void setMargin(float value) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            int margin = (int) value;
            ((ViewGroup.MarginLayoutParams) params).setMargins(margin, margin, margin, margin);
            view.setLayoutParams(params);
        }
    }
}
