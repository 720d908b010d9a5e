/*
 * Shows a full-screen dimmed dialog in which the player picks how many pieces a puzzle has. The
 * constructor centres a content panel sized to the dialog background bitmap, adds the background,
 * header and four piece-count images to it, and then wires their click handlers. showLevel stores
 * the level and reveals the view. A later tap on one of the four images sends that level and a
 * fixed piece count through the interstitial check to the activity, which saves the choice and
 * opens the game. A tap on the dimmed area outside the panel hides the view.
 */
package app.screen;

import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.config.Styles;
import app.core.GameAssets;
import app.core.InterstitialManager;
import app.core.LayoutHelper;
import app.core.SlotStorage;
import app.puzzle.ui.BooleanCallback;
import app.puzzle.ui.ClickListener;

import com.galterio.myponypuzzle.activity.MainActivity;

import java.util.concurrent.atomic.AtomicBoolean;

public class PieceCountView extends RelativeLayout
{	
	/**
	 * Panel that holds every dialog child; children are positioned in coordinates relative to this
	 * panel, not to the screen.
	 */
	private RelativeLayout content;
	
	private ImageView pieces6Button, pieces24Button, pieces54Button, pieces96Button;
	
	/**
	 * Level from the most recent showLevel call; it stays 0 until showLevel is first called, and
	 * startGame reads it when a button is tapped rather than when the view is built.
	 */
	private int level;
	
	public PieceCountView(final MainActivity activity)
	{
		super(activity);
		
		LayoutHelper.setBounds(this, MainActivity.viewWidth, MainActivity.viewHeight, 0, 0);
		
		content = new RelativeLayout(activity);
		this.addView(content);
		
		// Centres the panel on the screen, for example a view 1080 wide and a background 900 wide
		// give x = (1080 - 900) / 2 = 90.
		int x = (MainActivity.viewWidth - GameAssets.settingsDialogBackground.getWidth()) / 2;
		int y = (MainActivity.viewHeight - GameAssets.settingsDialogBackground.getHeight()) / 2;
		LayoutHelper.setBounds(content, GameAssets.settingsDialogBackground.getWidth(), GameAssets.settingsDialogBackground.getHeight(), x, y);
		
		addBackground(activity);
		
		addHeader(activity);
		
		addPieceButtons(activity);
		
		addButtonHandlers(activity);
		
		// Only taps that reach this outer view close the dialog; taps inside the panel are
		// swallowed by the background's empty listener.
		this.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if(PieceCountView.this == v) PieceCountView.this.setVisibility(GONE);
			}
		});
	}
	
	/**
	 * Each image starts a game with its own piece count; the counts 6, 24, 54 and 96 are fixed
	 * here and do not come from the images.
	 */
	private void addButtonHandlers(final MainActivity activity)
	{
		LayoutHelper.addClickHandler(activity, pieces6Button, Styles.clickEffect, new ClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				startGame(activity, 6);
			}
		});
		LayoutHelper.addClickHandler(activity, pieces24Button, Styles.clickEffect, new ClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				startGame(activity, 24);
			}
		});
		LayoutHelper.addClickHandler(activity, pieces54Button, Styles.clickEffect, new ClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				startGame(activity, 54);
			}
		});
		LayoutHelper.addClickHandler(activity, pieces96Button, Styles.clickEffect, new ClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				startGame(activity, 96);
			}
		});
	}
	
	private void addBackground(MainActivity activity)
	{
		ImageView background = new ImageView(activity);
		background.setImageBitmap(GameAssets.settingsDialogBackground);
		content.addView(background);
		LayoutHelper.setBounds(background, GameAssets.settingsDialogBackground.getWidth(), GameAssets.settingsDialogBackground.getHeight(), 0, 0);
		
		// The empty listener makes the background clickable, so taps inside the panel are consumed
		// here and do not fall through to the outer view, whose listener would hide the dialog.
		background.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {}
		});
	}
	
	private void addHeader(MainActivity activity)
	{
		ImageView header = new ImageView(activity);
		header.setImageBitmap(GameAssets.piecesCountHeader);
		content.addView(header);
		int x = (GameAssets.settingsDialogBackground.getWidth() - GameAssets.piecesCountHeader.getWidth()) / 2;
		// Top margin is 40% of the header's own height, for example a header 200 high sits 80
		// below the panel top.
		int y = (int)(GameAssets.piecesCountHeader.getHeight()*0.4f);
		LayoutHelper.setBounds(header, GameAssets.piecesCountHeader.getWidth(), GameAssets.piecesCountHeader.getHeight(), x, y);
	}
	
	/**
	 * Lays the four images out as a two-by-two grid: the left column at x1, the right column
	 * mirrored so its right edge is x1 from the panel's right edge, the top row at 32% and the
	 * bottom row at 62% of the panel height.
	 */
	private void addPieceButtons(MainActivity activity)
	{
		pieces6Button = new ImageView(activity);
		pieces6Button.setImageBitmap(GameAssets.pieceCount6Large);
		content.addView(pieces6Button);
		// Example: a 6-piece image 200 wide gives x1 = 240, and with a panel 900 wide and a
		// 24-piece image 200 wide, x2 = 900 - 240 - 200 = 460.
		int x1 = (int)(GameAssets.pieceCount6Large.getWidth() * 1.2f);
		int y1 = (int)(GameAssets.settingsDialogBackground.getHeight() * 0.32f);
		LayoutHelper.setBounds(pieces6Button, GameAssets.pieceCount6Large.getWidth(), GameAssets.pieceCount6Large.getHeight(), x1, y1);

		pieces24Button = new ImageView(activity);
		pieces24Button.setImageBitmap(GameAssets.pieceCount24Large);
		content.addView(pieces24Button);
		int x2 = GameAssets.settingsDialogBackground.getWidth() - x1 - GameAssets.pieceCount24Large.getWidth();
		LayoutHelper.setBounds(pieces24Button, GameAssets.pieceCount24Large.getWidth(), GameAssets.pieceCount24Large.getHeight(), x2, y1);

		pieces54Button = new ImageView(activity);
		pieces54Button.setImageBitmap(GameAssets.pieceCount54Large);
		content.addView(pieces54Button);
		int y2 = (int)(GameAssets.settingsDialogBackground.getHeight() * 0.62f);
		LayoutHelper.setBounds(pieces54Button, GameAssets.pieceCount6Large.getWidth(), GameAssets.pieceCount6Large.getHeight(), x1, y2);

		pieces96Button = new ImageView(activity);
		pieces96Button.setImageBitmap(GameAssets.pieceCount96Large);
		content.addView(pieces96Button);
		LayoutHelper.setBounds(pieces96Button, GameAssets.pieceCount24Large.getWidth(), GameAssets.pieceCount24Large.getHeight(), x2, y2);
	}
	
	/**
	 * Passes control to the interstitial manager and does the real work in its callback, so the
	 * choice is saved and the game opened only after the manager reports back; the closed flag is
	 * not used.
	 */
	private void startGame(final MainActivity activity, final int pieceCount)
	{
		InterstitialManager.showInterstitialIfDue(activity, new BooleanCallback()
		{
			// Makes sure the game is started only once, even if the callback fires again
			private AtomicBoolean armed = new AtomicBoolean(true);
			@Override
			public void onResult(boolean closed) 
			{
				if(armed.getAndSet(false))
				{
					// The piece count is stored for the level first, then the activity is asked to
					// show the game with the same level and count.
					SlotStorage.setPiecesCount(activity, level, pieceCount);
					activity.showGame(level, pieceCount);
				}
			}
		});
	}
	
	/**
	 * Fills the whole view with the overlay colour before the children are drawn, which gives the
	 * dimmed backdrop; drawing the children afterwards keeps the panel on top of it.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) 
	{
	 	canvas.drawColor(GameAssets.overlayColor);
		
	 	super.dispatchDraw(canvas);
	}
	
	public void showLevel(int level)
	{
		// The level is set before the view becomes visible, so any tap handled after this call
		// uses the new level.
		this.level = level;
		setVisibility(VISIBLE);
	}
}
