/*
 * Binds a category row: a name in Roboto and a network-loaded icon. A null category leaves the row
 * unchanged, an empty title keeps the previous text, and the thumbnail URL is passed through as it
 * is.
 */
package app.core;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.volley.PingerNetworkImageView;

public class CategoryViewHolder extends BaseListAdapter.BaseViewHolder {

    private PingerNetworkImageView iconView;
    private TextView nameView;

    public CategoryViewHolder(View view) {
        super(view);
        bindViews(view);
    }

    private void bindViews(View view) {
        nameView = (TextView) view.findViewById(R.id.category_name);
        iconView = (PingerNetworkImageView) view.findViewById(R.id.icon);
        FontUtils.applyFont(view.getContext(), nameView, "fonts/Roboto-Regular.ttf");
    }

    public void bindCategory(ImojiCategoryItem category) {
        if (null != category) {
            if (!TextUtils.isEmpty(category.getTitle())) {
                nameView.setText(category.getTitle());
            }
            iconView.setImageUrl(category.getThumbUrl());
        }
    }
}
