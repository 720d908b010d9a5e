/*
 * Builds the age dialog from a prompt, a slider ranging from 1 to 99 and an OK button, all placed
 * relative to the settings dialog background's size. The slider is read only when OK is tapped, so
 * the stored age is whatever it shows at that moment.
 */
package app.screen;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.config.Styles;
import app.core.GameAssets;
import app.core.InterstitialManager;
import app.core.LayoutHelper;
import app.defaults.Defaults;
import app.puzzle.ui.AgeSlider;
import app.puzzle.ui.ClickListener;

import com.galterio.myponypuzzle.activity.MainActivity;

/**
 * Overlay that asks the player's age. OK stores it under "s5" and starts the ads, which follow
 * it. It stays open until answered.
 */
public class AgeGateView extends RelativeLayout
{
	public AgeGateView(final MainActivity activity)
	{
		super(activity);

		// Taps on the overlay are consumed, so nothing behind it reacts.
		setClickable(true);
		RelativeLayout content = LayoutHelper.addDialog(activity, this);
		// The background's size is the frame all children are positioned in.
		int width = GameAssets.settingsDialogBackground.getWidth();
		int height = GameAssets.settingsDialogBackground.getHeight();

		LayoutHelper.addDialogText(activity, content, "How old are you?", MainActivity.viewHeight / 14, height / 10);

		final AgeSlider slider = new AgeSlider(activity, 1, 99);
		content.addView(slider);
		// The slider is centred horizontally with its top at 35% of the dialog height. For
		// example, a width of 1000 and a field width of 600 give x = 200, and a height of 800
		// gives y = 280.
		LayoutHelper.setBounds(slider, slider.getFieldWidth(), slider.getFieldHeight(), (width - slider.getFieldWidth()) / 2, (int)(height * 0.35f));

		ImageView okButton = new ImageView(activity);
		okButton.setImageBitmap(GameAssets.okButton);
		content.addView(okButton);
		// The button's top is 1.3 button heights above the bottom edge, which leaves a gap of 0.3
		// of its height below it. For example, a height of 800 and a button of 100 give y = 670.
		LayoutHelper.setBounds(okButton, GameAssets.okButton.getWidth(), GameAssets.okButton.getHeight(),
				(width - GameAssets.okButton.getWidth()) / 2, (int)(height - GameAssets.okButton.getHeight() * 1.3f));
		LayoutHelper.addClickHandler(activity, okButton, Styles.clickEffect, new ClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// commit writes synchronously, so the age is persisted before the overlay hides
				// and the ads start.
				PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("s5", slider.getSelectedAge()).commit();
				setVisibility(GONE);
				InterstitialManager.initAds(activity, Defaults.empty);
			}
		});
	}
}
