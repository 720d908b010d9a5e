package app.puzzle.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import app.core.GameAssets;
import app.core.Paints;
import app.core.SlotStorage;
import app.model.LevelData;

/**
 * Photo tile to display in level list
 */
public class LevelTileView extends View {
	
	/** Image to display */
	private Bitmap photo;
	/** Level */
	private int levelNumber;
	/** Full/incomplete puzzle */
	private boolean locked;
	private Paint basePaint;
	private Paint fillPaint;
	private Paint shadowPaint;
	/** Frame size */
	private int padding;
	/** Shadow size */
	private int shadowOffset;
	/** Frame */
	private Rect frameRect;
	/** Frame shifted by shadow size */
	private Rect shadowRect;
	
	/** For incomplete tile, a badge with number of pieces */
	private Bitmap badgeBitmap;
	private int badgeX;
	private int badgeY;
	
	/** For incomplete tile, progress percentage label */
	private int percentX;
	private int percentY;
	private String percentText;
	private int percentTextX;
	private int percentTextY;

	/**
	 * Creates view for level
	 * @param context Android context
	 * @param photo Image of level preview
	 * @param levelNumber Level 
	 * @param locked Level locked or not
	 */
	public LevelTileView(Context context, Bitmap photo, int levelNumber, boolean locked) {
		super(context);
		this.photo = photo;
		this.levelNumber = levelNumber;
		this.locked = locked;

		this.basePaint = new Paint();
		this.basePaint.setAntiAlias(true);
		
		this.fillPaint = new Paint();
		this.fillPaint.setAntiAlias(true);
		this.fillPaint.setColor(0xFFFFFFFF);
		
		this.shadowPaint = new Paint();
		this.shadowPaint.setAntiAlias(true);
		this.shadowPaint.setColor(0xFF000000);
		this.shadowPaint.setAlpha(50);
		// Frame and shadow scale with the photo height. Example: a 350 px tall photo gets a 10 px
		// frame and an 8 px shadow.
		this.padding = borderSize(photo);
		this.shadowOffset = shadowSize(photo);
		this.frameRect = new Rect(0, 0, photo.getWidth() + this.padding * 2, photo.getHeight() + this.padding * 2);
		// The shadow is the frame shifted down and right, so the view must be shadowOffset larger
		// than the frame in each direction.
		this.shadowRect = new Rect(frameRect.left + shadowOffset, frameRect.top + shadowOffset, frameRect.right + shadowOffset, frameRect.bottom + shadowOffset);
		
		// Only unlocked levels with a saved slot get a badge and a percentage.
		if (!locked) {
			LevelData slot = SlotStorage.findSlot(levelNumber);
			if (slot!=null) {
				// display corner badge
				if (slot.getPieceCount()==6)
					badgeBitmap = GameAssets.pieceCount6Small;
				else if (slot.getPieceCount()==24)
					badgeBitmap = GameAssets.pieceCount24Small;
				else if (slot.getPieceCount()==54)
					badgeBitmap = GameAssets.pieceCount54Small;
				else if (slot.getPieceCount()==96)
					badgeBitmap = GameAssets.pieceCount96Small;
				// The badge and percentage are only shown for piece counts 6, 24, 54 and 96. This
				// also keeps the division by the piece count below away from zero.
				if (badgeBitmap!=null) {
					// The margin from the frame corner is a third of the 6-piece badge width for
					// every badge, so all badges line up.
					badgeX = photo.getWidth() + padding*2 - badgeBitmap.getWidth() - GameAssets.pieceCount6Small.getWidth()/3;
					badgeY = GameAssets.pieceCount6Small.getWidth()/3;
					
					// display progress percentage
					int percentSize = GameAssets.percentImage.getHeight()/2;
					// This sets the size on the shared text paint, which onDraw also uses.
					Paints.textPaint.setTextSize(percentSize);
					
					percentX = photo.getWidth() + padding*2 - GameAssets.percentImage.getWidth() - GameAssets.pieceCount6Small.getWidth()/3;
					percentY = photo.getHeight() - GameAssets.percentImage.getHeight() + padding*2 - GameAssets.pieceCount6Small.getWidth()/3;
					// Example: 12 placed pieces out of 24 give "50%". A missing piece list counts
					// as 0%, and the value is truncated.
					percentText = (int)((float)(slot.getPieces() != null ? slot.getPieces().size() : 0)/slot.getPieceCount()*100f)+"%";
					Rect textBounds = new Rect();
					Paints.textPaint.getTextBounds(percentText, 0, percentText.length(), textBounds);
					percentTextX = percentX + (GameAssets.percentImage.getWidth() - textBounds.right)/2;
					// Centres the text vertically in the percent image. textBounds.top is negative, so
					// subtracting it and textBounds.bottom centres the glyph box on its baseline.
					percentTextY = percentY + (GameAssets.percentImage.getHeight() - textBounds.bottom - textBounds.top)/2;
				}
			}
		}
	}

	/**
	 * Computes frame size
	 * @param bitmap Image for which to compute frame
	 * @return Frame width
	 */
	private static int borderSize(Bitmap bitmap) {
		return bitmap.getHeight() / 35;
	}

	/**
	 * Computes needed view size to fit tile and frame
	 * @param bitmap Image for which to determine frame
	 * @return Required height of view
	 */
	public static int tileHeight(Bitmap bitmap) {
		// The frame adds borderSize on both sides, and the shadow adds its offset once on the
		// bottom and right.
		return bitmap.getHeight() + borderSize(bitmap) * 2 + shadowSize(bitmap);
	}

	/**
	 * Computes needed view size to fit tile and frame
	 * @param bitmap Image for which to determine frame
	 * @return Required width of view
	 */
	public static int tileWidth(Bitmap bitmap) {
		return bitmap.getWidth() + borderSize(bitmap) * 2 + shadowSize(bitmap);
	}

	/**
	 * Computes shadow size
	 * @param bitmap Image for which to determine shadow
	 * @return shadow size
	 */
	private static int shadowSize(Bitmap bitmap) {
		return bitmap.getHeight() / 40;
	}
	
	/**
	 * @return true if the tile shows a locked level
	 */
	public boolean isLocked() {
		return locked;
	}
	
	public int getFieldHeight(){
		// Includes the shadow that sticks out past the frame.
		return frameRect.height()+shadowOffset;
	}
	
	public int getFieldWidth(){
		return frameRect.width()+shadowOffset;
	}
	
	public int getLevelNumber(){
		return levelNumber;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draws shadowed frame
		canvas.drawRect(shadowRect, shadowPaint);
		canvas.drawRect(frameRect, fillPaint);
		
		// Draws image to display
		canvas.drawBitmap(photo, padding, padding, basePaint);
		
		if (badgeBitmap!=null) {
			canvas.drawBitmap(badgeBitmap, badgeX, badgeY, basePaint);
		}
		
		// Displays progress percentage
		if (percentText!=null) {
			canvas.drawBitmap(GameAssets.percentImage, percentX, percentY, basePaint);
			canvas.drawText(percentText, percentTextX, percentTextY, Paints.textPaint);
		}
	}

}
