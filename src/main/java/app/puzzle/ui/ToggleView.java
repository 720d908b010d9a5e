package app.puzzle.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.core.Paints;

/**
 * View drawing a bitmap normally when enabled and with the disabled paint otherwise
 */
public class ToggleView extends View {

	private boolean enabled = true;
	private Bitmap image;
	
	public ToggleView(Context context,Bitmap bitmap) {
		super(context);
		this.image=bitmap;
	}
	
	/**
	 * Returns whether button is active or not
	 * @return true if button is active.
	 */
	public boolean isEnabledState() {
		return enabled;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The same bitmap is drawn either way. Only the paint changes, so a disabled button keeps
		// its size and place.
		if (enabled)
			canvas.drawBitmap(image, 0, 0, Paints.bitmapPaint);
		else
			canvas.drawBitmap(image, 0, 0, Paints.disabledPaint);
	}

	/**
	 * Sets button enabled or disabled.
	 * @param enabled true to enable the button
	 */
	public void setEnabledState(boolean enabled){
		this.enabled = enabled;
		// Requests a redraw so the new state shows.
		invalidate();
	}
}
