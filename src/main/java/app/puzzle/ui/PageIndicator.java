package app.puzzle.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import app.core.GameAssets;

/**
 * View that renders the sequence of page indicators.
 */
public class PageIndicator extends View {
	
	/** Number of pages*/
	private int count;
	/** Page to highlight*/
	private int selected;
	private PageListener progressModel;
	/** Total needed width*/
	private int totalWidth;
	/** height of one indicator*/
	private int dotHeight;
	/** distance between indicators*/
	private int gap;

	/** constant that holds distance between closest indicators*/
	private final int step;
	
	/**
	 * Creates page sequence
	 * @param context Android context
	 * @param count Number of pages
	 * @param selected Initially selected indicator
	 * @param progressModel Stored model
	 */
	public PageIndicator(Context context, int count, int selected, PageListener progressModel) {
		super(context);
		this.count = count;
		this.selected = selected;
		this.progressModel = progressModel;
		
		// The gap between indicators is 20% of one indicator's width.
		this.gap = (int)(0.2f*GameAssets.pageUnselected.getWidth());
		this.step = GameAssets.pageUnselected.getWidth()+gap;

		// Example: with 3 indicators 50 px wide and a 10 px gap, the width is 3*50 + 2*10 = 170
		// and the step is 60.
		this.totalWidth = count*GameAssets.pageUnselected.getWidth()+(count-1)*gap;
		this.dotHeight = GameAssets.pageUnselected.getHeight();
	}

	/**
	 * Selects indicator to display as current page
	 * @param index Index of the page to highlight
	 * @return True if the selected index changed
	 */
	public boolean selectIndex(int index) {
		// An index outside 0..count-1 highlights no indicator.
		if (index!=selected) {
			selected = index;
			invalidate();
			return true;
		}
		return false;
	}

	/**
	 * Height of field
	 * @return height of indicator
	 */
	public int getFieldHeight(){
		return this.dotHeight;
	}
	
	/**
	 * Total width of field
	 * @return width of indicators
	 */
	public int getFieldWidth(){
		return this.totalWidth;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int x = 0;
		for (int i = 0; i<count; ++i) {
			// Both bitmaps are drawn at the same step, so the selected and unselected images are
			// expected to have the same width.
			canvas.drawBitmap(i==selected?GameAssets.pageSelected:GameAssets.pageUnselected, x, 0, null);
			x += step;
		}
	}
}
