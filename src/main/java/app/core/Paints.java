package app.core;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Paints shared by the game's views.
 */
public class Paints {
    public static Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    /**
     * Draws a bitmap faded, for a button that can't be used.
     */
    public static Paint disabledPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    public static Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    static {
        disabledPaint.setAlpha(90);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }
}
