/*
 * Draws a ring whose bright arc grows clockwise from the top with the progress, over a faint track
 * for the rest, with an optional centred text. Every setter invalidates the view, so the next
 * onDraw() repaints from the current fields. The strokes are 3 dp wide and the text is 14 dp.
 */
package tv.melsadex.sdk.adContent.views.componentView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills with the progress, with a text in its middle (the countdown seconds).
 */
public class DonutProgress extends View {

    private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    private float progress;
    private int max = 100;
    private String text;
    private int innerBottomTextColor = Color.WHITE;

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DonutProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setStrokeWidth(3 * density);
        finishedPaint.setColor(Color.WHITE);
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setStrokeWidth(3 * density);
        // An alpha of 64 out of 255 makes the track about a quarter opaque.
        unfinishedPaint.setColor(Color.argb(64, 255, 255, 255));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
    }

    public void setProgress(float progress) {
        // The value is clamped to 0..max using the current max: with max 100, 130 becomes 100 and
        // -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public void setMax(int max) {
        // A zero or negative max is ignored, which keeps the division in onDraw() defined.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setFinishedStrokeColor(int color) {
        finishedPaint.setColor(color);
        invalidate();
    }

    public void setInnerBottomTextColor(int color) {
        this.innerBottomTextColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bounds are inset by half the stroke width so the stroke stays inside the view.
        float inset = finishedPaint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Progress 25 of 100 gives a 90° sweep. The track starts at 0° (three o'clock) and sweeps
        // 270°, and the finished arc runs from -90° (twelve o'clock) to 0°.
        float sweep = progress / max * 360f;
        canvas.drawArc(bounds, -90 + sweep, 360 - sweep, false, unfinishedPaint);
        canvas.drawArc(bounds, -90, sweep, false, finishedPaint);
        if (text != null) {
            // ascent is negative, so this baseline puts the middle of the text on the centre of
            // the view.
            float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(text, getWidth() / 2f, y, textPaint);
        }
    }
}
