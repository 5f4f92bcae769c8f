package com.galvidex.textfree.call.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.galvidex.ppa.R;

import java.util.List;

/**
 * The overlay view used to draw the rectangles around clickable views in order to detect if there are views with limited clickable space.
 * The views are drawn with red if the clickable size is lower than the one specified and orange otherwise.
 *
 */
public class RectangleDrawView extends AbstractDebugComponent.OverlayView {

	private List<Rect> rectangles;
	private final int clickableSize;

	/**
	 *  The paint used in order to paint the fill of views that don't have enough horizontal or vertical space for drawing.
	 */
	private Paint smallFillPaint;

	/**
	 *  The paint used in order to paint the fill of views that have a clickable size bigger or equal than the one set up.
	 */
	private Paint normalFillPaint;

	/**
	 * The paint used in order to paint the stroke of the rectangles that are smaller than the minimum clickable area size.
	 */
	private final Paint strokePaint;

	/**
	 * The view constructor.
	 *
	 * @param context the view context.
	 */
	public RectangleDrawView(Context context) {
		super(context);

		// Transparent so the app shows through the overlay.
		setBackgroundColor(Color.TRANSPARENT);
		smallFillPaint = new Paint();
		smallFillPaint.setColor(context.getResources().getColor(R.color.transparent_red));
		smallFillPaint.setStyle(Paint.Style.FILL);
		normalFillPaint = new Paint();
		normalFillPaint.setColor(context.getResources().getColor(R.color.transparent_orange));
		normalFillPaint.setStyle(Paint.Style.FILL);
		strokePaint = new Paint();
		strokePaint.setColor(context.getResources().getColor(R.color.red));
		strokePaint.setStyle(Paint.Style.STROKE);

		clickableSize = context.getResources().getDimensionPixelSize(R.dimen.clickable_size);
	}

	/**
	 * Used in order to sets the clickable views rectangles that will be painted.
	 *
	 * @param rectangles the rectangles list.
	 */
	public void setRectangles(List<Rect> rectangles) {
		this.rectangles = rectangles;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// A null or empty list draws nothing; setRectangles triggers a redraw.
		if (rectangles != null && rectangles.size() > 0) {
			for (Rect rect : rectangles) {
				// The smaller side decides: with a clickable size of 48, a 100x20 rect counts as
				// too small.
				int size = Math.min(rect.width(), rect.height());
				canvas.drawRect(rect, size < clickableSize ? smallFillPaint : normalFillPaint);

				if (size < clickableSize) {
					// The outline grows each short side evenly to the clickable size. With size 48
					// and width 30, the delta of 18 moves each side out by 9. An odd delta such as
					// 17 moves each side by 8, which leaves 47.
					int left = rect.left;
					int top = rect.top;
					int right = rect.right;
					int bottom = rect.bottom;

					if (rect.width() < clickableSize) {
						int delta = clickableSize - rect.width();
						left = rect.left - delta / 2;
						right = rect.right + delta / 2;
					}

					if (rect.height() < clickableSize) {
						int delta = clickableSize - rect.height();
						top = rect.top - delta / 2;
						bottom = rect.bottom + delta / 2;
					}

					canvas.drawRect(new Rect(left, top, right, bottom), strokePaint);
				}
			}
		}
	}
}
