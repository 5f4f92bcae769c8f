package app.core;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.imojiapp.imoji.sdk.Imoji;
import com.galvidex.textfree.call.app.TFApplication;
import com.galvidex.textfree.call.volley.PingerNetworkImageView;

/**
 * ViewHolder for showing a given Imoji image.
 */
public class ImojiViewHolder extends BaseListAdapter.BaseViewHolder {

    private PingerNetworkImageView icon;
    ImageView backgroundIcon;
    private ProgressBar spinner;

    /**
     * bindViews is private here, so it does not override any base method.
     */
    public ImojiViewHolder(final View view) {
        super(view);
        bindViews(view);
    }

    /**
     * Binds all the needed views.
     *
     * @param view
     */
    private void bindViews(final View view) {
        icon = (PingerNetworkImageView) view.findViewById(com.galvidex.ppa.R.id.icon);
        spinner = (ProgressBar) view.findViewById(com.galvidex.ppa.R.id.loading_spinner);

        // SRC_IN keeps the spinner's shape and replaces its color with the primary color.
        spinner.getIndeterminateDrawable().setColorFilter(TFApplication.getTFApplication().getApplicationContext().getResources().getColor(com.galvidex.ppa.R.color.primary_color), PorterDuff.Mode.SRC_IN);
        backgroundIcon = (ImageView) view.findViewById(com.galvidex.ppa.R.id.background_icon);
    }

    /**
     * Binds an imoji and show the spinner.
     *
     * @param imoji        the imoji.
     * @param showSpinner  indicates that the spinner must be show or not.
     */
    public void bindImoji(final Imoji imoji, final boolean showSpinner) {
        // Shown on each bind and hidden by ImageLoadListener once the image loads. A null imoji
        // starts no load, so the icon stays and the old image remains.
        backgroundIcon.setVisibility(View.VISIBLE);
        if (imoji != null) {
            icon.setOnImageLoadListener(new ImageLoadListener(this));
            icon.setImageUrl(imoji.getThumbUrl());
        }
        spinner.setVisibility(showSpinner ? View.VISIBLE : View.GONE);
    }
}
