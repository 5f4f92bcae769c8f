package tv.melsadex.sdk.adContent.views.componentView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import tv.melsadex.adserver.adData.setting.components.Label;

/**
 * Class representing the ad label component.
 */
public class LabelView extends TextView {
    //<editor-fold desc="Constructors">

    public LabelView(Context context) {
        super(context);
    }

    public LabelView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings(value = {"UnusedDeclaration"})
    public LabelView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    //</editor-fold>

    //<editor-fold desc="Interface method">

    /**
     * Bind the label settings to the view.
     *
     * @param label The label settings of the LabelView
     */
    public void bindLabel(final Label label) {
        // A null label leaves the current visibility and text unchanged.
        if (label == null) {
            return;
        }
        this.setVisibility(label.isDisplay() ? View.VISIBLE : View.GONE);

        // The text is set even when the label is hidden, so it is already in place if the label is
        // shown later.
        this.setText(label.getText());
    }
}
