package com.solvobex.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose text has an outline: the text layout is first drawn as a stroke in the outline
 * colour, then drawn normally on top. Used for the "x N" gift counter.
 */
public class StrokeTextView extends TextView {
    private static final int STROKE_COLOR = Color.WHITE;
    /**
     * Outline width in dp; half of it shows outside the glyphs.
     */
    private static final float STROKE_WIDTH_DP = 3;

    private final float strokeWidth;

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = STROKE_WIDTH_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout != null) {
            TextPaint paint = getPaint();
            // The layout draws with this same paint; super.onDraw sets the text colour again.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(STROKE_COLOR);
            canvas.save();
            // The total paddings include the offset of the text for the view's gravity.
            canvas.translate(getTotalPaddingLeft(), getTotalPaddingTop());
            layout.draw(canvas);
            canvas.restore();
            paint.setStyle(Paint.Style.FILL);
        }
        super.onDraw(canvas);
    }
}
