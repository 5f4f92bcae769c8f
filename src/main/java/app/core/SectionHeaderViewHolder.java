/*
 * Section header row in a contact list that shows a letter and hides the heart icon. bindViews is
 * overridden without calling the parent's version. setLetter ignores null and keeps the previous
 * text.
 */
package app.core;

import android.view.View;
import android.widget.TextView;

public class SectionHeaderViewHolder extends ContactViewHolder {
    private TextView letterView;

    public SectionHeaderViewHolder(View view, boolean showCheckbox) {
        super(view, showCheckbox);
    }

    @Override
    protected void bindViews(View view) {
        letterView = (TextView) view.findViewById(com.galvidex.ppa.R.id.contact_section_letter);
        letterView.setVisibility(View.VISIBLE);

        View heartView = view.findViewById(com.galvidex.ppa.R.id.contact_section_heart);
        heartView.setVisibility(View.GONE);
    }

    public void setLetter(String letter) {
        if (letter == null){
            return;
        }

        letterView.setText(letter);
    }
}
