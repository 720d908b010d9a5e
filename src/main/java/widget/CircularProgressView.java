/*
 * Draws a progress ring with a number in its centre. update stores both values and invalidates the
 * view, so onDraw repaints with them.
 */
package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws an arc for a progress in percent, with a number in its middle.
 */
public class CircularProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    float progress;
    int value;

    public CircularProgressView(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void update(float progress, int value) {
        this.progress = progress;
        this.value = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side. For example, a 200 by 100 view gives 10.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        // The arc is inset by one stroke, starts at the top (-90) and sweeps 3.6 degrees per
        // percent, so 50 sweeps 180.
        canvas.drawArc(stroke, stroke, getWidth() - stroke, getHeight() - stroke, -90, 360 * progress / 100, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(getHeight() / 3f);
        // ascent is negative, so subtracting ascent and descent from the height centres the text
        // box vertically on the baseline.
        canvas.drawText(String.valueOf(value), getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2, paint);
    }
}
