package app.puzzle.ui;

import android.content.Context;
import android.view.View;

/**
 * Base view for a puzzle piece that can be positioned by margins and scaled.
 */
public abstract class PieceView extends View {

	/**
	 * For pieces, the absolute centre is the margin plus the relative centre, and both are in
	 * scaled pixels.
	 */
	public PieceView(Context context) {
		super(context);
	}

	public abstract boolean isPinned();

	public abstract int getMarginLeft();
	public abstract int getMarginTop();
	
	public abstract int getPieceCenterX();
	public abstract int getPieceCenterY();
	
	public abstract int getRelativePieceCenterX();
	public abstract int getRelativePieceCenterY();
	
	public abstract int getScaledHeight();
	public abstract int getScaledWidth();

	public abstract void setScale(float newScale);
}
