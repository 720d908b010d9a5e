package app.screen;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.Styles;
import app.core.GameAssets;
import app.core.LayoutHelper;
import app.core.SlotStorage;
import app.puzzle.ui.ClickListener;
import app.screens.LevelSelectScreen;

import com.galterio.myponypuzzle.activity.MainActivity;

/**
 * Overlay for a level with a saved game: continue it, or start a new one. Taps outside the dialog
 * close it.
 */
public class SavedGameView extends RelativeLayout
{
	private RelativeLayout content;

	private int level;

	public SavedGameView(final MainActivity activity)
	{
		super(activity);

		content = LayoutHelper.addDialog(activity, this);

		addButton(activity, "CONTINUE", 0.3f, new ClickListener()
		{
			@Override
			public void onClick(View v)
			{
				activity.showGame(level, SlotStorage.findSlot(level).getPieceCount());
			}
		});
		addButton(activity, "NEW GAME", 0.55f, new ClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((LevelSelectScreen) activity.getCurrentScreen()).openLevel(level);
			}
		});

		this.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(SavedGameView.this == v) SavedGameView.this.setVisibility(GONE);
			}
		});
	}

	/**
	 * A text button across the dialog, its top at the given share of the dialog's height.
	 */
	private void addButton(MainActivity activity, String text, float top, ClickListener listener)
	{
		TextView button = LayoutHelper.addDialogText(activity, content, text, MainActivity.viewHeight / 12,
				(int)(GameAssets.settingsDialogBackground.getHeight() * top));
		LayoutHelper.addClickHandler(activity, button, Styles.clickEffect, listener);
	}

	public void showLevel(int level)
	{
		this.level = level;
		setVisibility(VISIBLE);
	}
}
