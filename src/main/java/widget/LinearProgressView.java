package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws a bar filled from the left to a progress in percent.
 */
public class LinearProgressView extends View {

    private final Paint paint = new Paint();

    float progress;

    public LinearProgressView(Context context) {
        super(context);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth() * progress / 100, getHeight(), paint);
    }
}
