/*
 * Draws a sticky section header over the top of a contact list. One header view is inflated once
 * and reused: each onDraw takes the section label of the first visible item, shows a heart for the
 * "!" section or a styled letter otherwise, measures and lays out the view at display width and a
 * fixed height, then draws it onto the canvas. While the next section header scrolls up, the drawn
 * header is pushed up with it.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.TFApplication;
import com.galvidex.textfree.call.ui.font.spannables.RobotoTypefaceSpan;

public class ContactSectionHeaderDecoration extends RecyclerView.ItemDecoration {

    private View headerView;
    private TextView letterView;
    private View heartView;
    private int headerWidth;
    private int headerHeight;

    public ContactSectionHeaderDecoration(Context context) {
        // Inflated with no parent, so it is never attached to a window and only ever drawn by hand
        // in onDraw.
        headerView = LayoutInflater.from(context).inflate(R.layout.character_section_header, null);
        letterView = (TextView) headerView.findViewById(R.id.contact_section_letter);
        heartView = headerView.findViewById(R.id.contact_section_heart);
        Point size = new Point();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        // Width comes from the full display, not from the RecyclerView's own width.
        headerWidth = size.x;
        headerHeight = context.getResources().getDimensionPixelSize(R.dimen.contact_header_height);
        headerView.setLayoutParams(new ViewGroup.LayoutParams(headerWidth, headerHeight));
    }


    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // An empty list has nothing to label, so no header is drawn.
        if (parent.getAdapter().getItemCount() <= 0) {
            return;
        }
        // The casts assume a LinearLayoutManager and a ContactListAdapter.
        int layoutPosition = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        int adapterPosition = layoutPosition;
        String sectionLetter = ((ContactListAdapter) parent.getAdapter()).getSectionLabelAt(adapterPosition);
        String sectionLabel = ((ContactListAdapter) parent.getAdapter()).getSortField();
        // A null label leaves both views as the previous draw set them.
        if (sectionLetter != null) {
            if (sectionLetter.equals("!")) {
                heartView.setVisibility(View.VISIBLE);
                letterView.setVisibility(View.GONE);
            } else {
                heartView.setVisibility(View.GONE);
                letterView.setVisibility(View.VISIBLE);
                RobotoTypefaceSpan typefaceSpan =
                        new RobotoTypefaceSpan(
                                "fonts/Roboto-Medium.ttf",
                                FontLoader.load(
                                        TFApplication.getTFApplication()
                                                .getApplicationContext()
                                                .getAssets(),
                                        "fonts/Roboto-Bold.ttf"));
                AppConfig.ViewHelpers.bindLetter(letterView, typefaceSpan, sectionLetter, sectionLabel);
            }
        }

        // Stays 0, pinning the header at the top, unless the push-up case below applies.
        int offset = 0;

        // Push the sticky header up while the next section header scrolls into its place
        View topChild = parent.getChildAt(1);
        if (topChild != null) {
            View previousChild = parent.getChildAt(0);
            if (previousChild != null
                    && previousChild.getTop() < 0
                    && previousChild.getBottom() < headerView.getHeight()
                    && parent.getChildViewHolder(topChild) instanceof SectionHeaderViewHolder) {
                // Example: with a header height of 48 px and the previous child's bottom at 20 px,
                // offset is -28 and the header is drawn 28 px above the top. getHeight() reads the
                // size from the last layout and is 0 before the first one.
                offset = previousChild.getBottom() - headerView.getHeight();
            }
        }

        // A view outside a hierarchy gets no layout pass, so measure and layout must run here
        // before draw or the header has no size.
        headerView.measure(View.MeasureSpec.makeMeasureSpec(headerWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(headerHeight, View.MeasureSpec.EXACTLY));
        headerView.layout(0, 0, headerWidth, headerHeight);

        // save/restore keeps the translation from affecting later drawing on the same canvas.
        c.save();
        c.translate(0, offset);
        headerView.draw(c);
        c.restore();
    }
}
