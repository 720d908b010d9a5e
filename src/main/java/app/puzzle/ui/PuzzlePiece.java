/*
 * A view for one puzzle piece at grid cell (gridX, gridY) that draws its image scaled, a white rim
 * and a black rim cut from the piece outline, and a faint outline stroke. setScale builds every
 * scaled path, both rim masks and the image bounds, so it has to run before the first draw: onDraw
 * uses scaledBounds, shadowImage and highlightImage, which stay null until then. Placement uses
 * RelativeLayout margins, and the centre getters add to them the offset of the piece body inside
 * the view. The pinned, pulled and onBoard flags are only stored here for callers.
 */
package app.puzzle.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.RelativeLayout;

import com.galterio.myponypuzzle.model.Side;

import app.model.PieceGeometry;

import java.util.Objects;

/**
 * Puzzle piece view. Draws the piece image with light and dark bevel overlays
 * and an outline, and can be scaled and highlighted.
 */
public class PuzzlePiece extends PieceView {
	
	private PieceGeometry metrics;

	private float scale = 1;
	private Paint imagePaint = new Paint();
	private int gridX;
	private int gridY;
	private Bitmap image;
	private Rect sourceBounds;
	private Rect scaledBounds;
	private Side bottomSide;
	private Side rightSide;
	private Side topSide;
	private Side leftSide;
	private boolean pulled;
	private boolean pinned;
	private boolean onBoard;
	private Path basePath;
	private Path scaledOutline;
	private Bitmap maskImage;
	
	boolean highlighted = false;
	
	private Path bevelPath;
	private Path outlinePath;
	private Path highlightPath;

	private Bitmap shadowImage;
	private Bitmap highlightImage;

	private Paint maskPaint;
	private Paint eraserPaint;
	private Paint strokePaint;
	private Paint shadowPaint;
	private Paint highlightPaint;
	private Paint glowPaint;

	public PuzzlePiece(Context context, int gridX, int gridY, Bitmap image, Bitmap maskImage,
										 PieceGeometry metrics, Path basePath, Side bottomSide, Side rightSide, Side topSide, Side leftSide) {
		super(context);
		
		this.gridX = gridX;
		this.gridY = gridY;
		this.image = image;
		this.maskImage = maskImage;
		
		sourceBounds = new Rect(0, 0, image.getWidth(), image.getHeight());

		imagePaint.setAntiAlias(true);
		
		this.pulled = false;
		this.onBoard = false;
		this.bottomSide = bottomSide;
		this.rightSide = rightSide;
		this.topSide = topSide;
		this.leftSide = leftSide;
		
		// Stores shape structure
		this.metrics = metrics;
		this.basePath = basePath;
		// A separate copy keeps basePath as the unscaled source that setScale transforms from on
		// every call.
		this.scaledOutline = new Path(basePath);
		
		// Creates stencil for image cutting
		this.maskPaint = new Paint();
		this.maskPaint.setColor(0xFF000000);
		this.maskPaint.setAntiAlias(true);
		this.maskPaint.setStyle(Paint.Style.FILL);
		this.eraserPaint = new Paint();
		this.eraserPaint.setColor(0xFFFFFFFF);
		this.eraserPaint.setAntiAlias(true);
		this.eraserPaint.setStyle(Paint.Style.FILL);
		// DST_OUT removes existing pixels wherever this paint draws, so renderMask keeps only the
		// part of the outline not covered by the shifted copy, a thin rim along two edges.
		this.eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		this.strokePaint = new Paint();
		this.strokePaint.setColor(0xFF000000);
		this.strokePaint.setAntiAlias(true);
		this.strokePaint.setStyle(Paint.Style.STROKE);
		this.strokePaint.setAlpha(50);
		this.strokePaint.setStrokeWidth(1);

		this.bevelPath = new Path();
		this.outlinePath = new Path();
		this.highlightPath = new Path();
		
		this.highlightPaint = new Paint();
		this.highlightPaint.setAntiAlias(true);
		this.highlightPaint.setAlpha(90);
		
		this.shadowPaint = new Paint();
		this.shadowPaint.setAntiAlias(true);
		this.shadowPaint.setAlpha(50);
		
		this.glowPaint = new Paint();
		this.glowPaint.setAntiAlias(true);
		this.glowPaint.setAlpha(120);
	}
	
	/**
	 * Draws stencil
	 * @param maskPath Shape to draw
	 * @param clearPath Shape to remove from shape
	 * @param maskColor Mask color
	 * @return Bitmap with the drawn stencil
	 */
	private Bitmap renderMask(final Path maskPath, final Path clearPath, final int maskColor) {
		RectF bounds = new RectF();
		maskPath.computeBounds(bounds, true);
		// The bitmap takes the path's bounds size and the path is drawn at the canvas origin, so
		// the mask lines up with the piece when onDraw draws it at (0, 0).
		Bitmap bitmap = Bitmap.createBitmap((int)bounds.width(), (int)bounds.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// maskPaint's colour is overwritten on each call. Callers pass the colour they need.
		maskPaint.setColor(maskColor);
		canvas.drawPath(maskPath, maskPaint);
		canvas.drawPath(clearPath, eraserPaint);
		return bitmap;
	}

	@Override
	public boolean isPinned() {
		return pinned;
	}
	
	public boolean isOnBoard() {
		return onBoard;
	}
	
	public boolean isPulled() {
		return pulled;
	}
	
	public void setHighlighted(boolean visible) {
		this.highlighted = visible;
		invalidate();
	}

	@Override
	public boolean equals(Object o)
	{
		// Only the grid cell counts, so two views for the same cell are equal and hash alike in
		// sets and maps.
		return (o instanceof PuzzlePiece) && (((PuzzlePiece)o).gridX==gridX) && (((PuzzlePiece)o).gridY==gridY);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(gridX, gridY);
	}

	public Side getBottomSide() {
		return bottomSide;
	}

	public int getGridX() {
		return gridX;
	}

	public int getGridY() {
		return gridY;
	}

	public Bitmap getImage() {
		return image;
	}

	public Side getLeftSide() {
		return leftSide;
	}

	@Override
	public int getMarginLeft() {
		return ((RelativeLayout.LayoutParams)getLayoutParams()).leftMargin;
	}

	@Override
	public int getMarginTop() {
		return ((RelativeLayout.LayoutParams)getLayoutParams()).topMargin;
	}
	
	@Override
	public int getPieceCenterX() {
		return getMarginLeft() + getRelativePieceCenterX();
	}

	@Override
	public int getPieceCenterY() {
		return getMarginTop() + getRelativePieceCenterY();
	}
	
	@Override
	public int getRelativePieceCenterX() {
		// Adds the left tab's width to half the body size, then scales. Example: size 100,
		// maleEdge 20, left side MALE, scale 0.5 gives (50 + 20) * 0.5 = 35.
		return (int)((metrics.size/2 + (leftSide==Side.MALE ? metrics.maleEdge : leftSide==Side.FEMALE ? metrics.femaleEdge : 0f)) * scale);
	}
	
	@Override
	public int getRelativePieceCenterY() {
		return (int)((metrics.size/2 + (topSide==Side.MALE ? metrics.maleEdge : topSide==Side.FEMALE ? metrics.femaleEdge : 0f)) * scale);
	}

	public Side getRightSide() {
		return rightSide;
	}

	@Override
	public int getScaledHeight() {
		// The view is 10% larger than the scaled image; an image 200 high at scale 0.5 gets a 110
		// px view.
		return (int) (image.getHeight() * scale * 1.1f); 
	}


	@Override
	public int getScaledWidth() {
		return (int) (image.getWidth() * scale * 1.1f); 
	}

	public Side getTopSide() {
		return topSide;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draw highlight
		if (highlighted) {
			canvas.drawPath(highlightPath, highlightPaint);
		}
		
		// Draw image
		canvas.drawBitmap(image, sourceBounds, scaledBounds, imagePaint);
		canvas.drawBitmap(shadowImage, 0, 0, shadowPaint);
		canvas.drawBitmap(highlightImage, 0, 0, glowPaint);
		
		// Draw frame
		canvas.drawPath(scaledOutline, strokePaint);
	}

	public void setOnBoard(boolean onBoard) {
		this.onBoard = onBoard;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}
	
	public void setPulled(boolean pulled) {
		this.pulled = pulled;
	}
	
	@Override
	public void setScale(float newScale) {
		// These use the old scale, before it is replaced below, so the margins move by half the
		// size change and the piece stays centred. Example: width 200, scale 1 to 0.5 gives 200
		// and 100, so deltaX is 50 and the left margin grows by 50.
		int originalWidth = (int)(image.getWidth() * scale);
		int originalHeight = (int)(image.getHeight() * scale);
		int newWidth = (int)(image.getWidth() * newScale);
		int newHeight = (int)(image.getHeight() * newScale);
		int deltaX = (originalWidth - newWidth) / 2;
		int deltaY = (originalHeight - newHeight) / 2;

		scale = newScale;
		scaledBounds = new Rect(0, 0, newWidth, newHeight);
		Matrix m = new Matrix();
		m.setScale(newScale, newScale);
		basePath.transform(m, bevelPath);
		basePath.transform(m, outlinePath);
		basePath.transform(m, highlightPath);
		basePath.transform(m, scaledOutline);

		// Rim width in pixels, e.g. size 100 gives 2; it is not scaled.
		int thickness = metrics.size / 50;

		m.reset();
		// Outline minus a copy shifted down-right by the rim width leaves a light rim along the
		// top and left edges.
		m.setTranslate(thickness, thickness);
		bevelPath.transform(m);
		highlightImage = renderMask(outlinePath, bevelPath, 0xFFFFFFFF);

		m.reset();
		// Shifting back by twice the rim width puts the copy up-left of the outline, leaving a
		// dark rim along the bottom and right edges.
		m.setTranslate(-2 * thickness, -2 * thickness);
		bevelPath.transform(m);
		shadowImage = renderMask(outlinePath, bevelPath, 0xFF000000);

		m.reset();
		m.setTranslate(3 * thickness, 3 * thickness);
		// The highlight shape sits 3 rim widths down-right and is drawn under the image when
		// highlighted is set.
		highlightPath.transform(m);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getScaledWidth(), getScaledHeight());
		RelativeLayout.LayoutParams origParams = (RelativeLayout.LayoutParams)getLayoutParams();
		// Without earlier layout params only the size is set and the margins stay zero.
		if (origParams!=null)
			params.setMargins(origParams.leftMargin + deltaX, origParams.topMargin + deltaY, origParams.rightMargin, origParams.bottomMargin);
		setLayoutParams(params);
	}
	

	@Override
	public String toString()
	{
		return gridX+";"+gridY;
	}
}
