/*
 * Draws one replaceable bitmap at the view's top-left corner, or nothing while none is set;
 * setImageBitmap swaps it and requests a redraw.
 */
package app.puzzle.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.core.Paints;

/**
 * BitmapView is view with on-demand change of image to display
 */
public class BitmapView extends View {
	
	private Bitmap image;

	public BitmapView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (image!=null) {
			canvas.drawBitmap(image, 0, 0, Paints.bitmapPaint);
		}
	}
	
	public void setImageBitmap(Bitmap bmp){
		image=bmp;
		invalidate();
	}
}
