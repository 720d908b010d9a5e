package app.puzzle.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.core.Paints;

/**
 * Usually ON/OFF button, depending on setup displays right bitmap.
 */
public class StateImageView extends View {
	
	/**Toggle state*/
	private boolean enabled;
	/** Image to display if on*/
	private Bitmap onImage;
	/** Image to display if off*/
	private Bitmap offImage;

	public StateImageView(Context context, boolean enabled, Bitmap on, Bitmap off) {
		super(context);
		this.enabled = enabled;
		this.onImage = on;
		this.offImage = off;
	}
	
	/**
	 * Gets toggle state
	 * @return true if toggle is enabled
	 */
	public boolean isEnabledState() {
		return enabled;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Both the on and off bitmaps are drawn at 0,0, so they are expected to be the same size.
		if (enabled)
			canvas.drawBitmap(onImage, 0, 0, Paints.bitmapPaint);
		else
			canvas.drawBitmap(offImage, 0, 0, Paints.bitmapPaint);
	}

	/**
	 * Sets toggle enabled/disabled
	 * @param enabled true to enable the toggle
	 */
	public void setEnabledState(boolean enabled){
		this.enabled = enabled;
		// Requests a redraw so the new image shows.
		invalidate();
	}

}
