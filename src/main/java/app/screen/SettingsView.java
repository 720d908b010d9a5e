/*
 * Shows a dimmed settings dialog with music and sound toggles, an OK button and two underlined
 * legal links. The constructor centres a content panel, adds the background, header, close button
 * and links, then reads the default shared preferences once to set each toggle's starting state.
 * Each toggle tap flips its image, updates the activity's sound player and writes the new value
 * under its preference key. This keeps the image, the player and the stored value in step. OK, or
 * a tap on the dimmed area outside the panel, hides the view.
 */
package app.screen;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.Styles;
import app.core.GameAssets;
import app.core.LayoutHelper;
import app.core.StoreLauncher;
import app.puzzle.ui.ClickListener;
import app.puzzle.ui.StateImageView;

import com.galterio.myponypuzzle.activity.MainActivity;

public class SettingsView extends RelativeLayout
{
	private RelativeLayout content;
	
	public SettingsView(final MainActivity activity)
	{
		super(activity);
		
		LayoutHelper.setBounds(this, MainActivity.viewWidth, MainActivity.viewHeight, 0, 0);
		
		content = new RelativeLayout(activity);
		this.addView(content);
		
		int x = (MainActivity.viewWidth - GameAssets.settingsDialogBackground.getWidth()) / 2;
		int y = (MainActivity.viewHeight - GameAssets.settingsDialogBackground.getHeight()) / 2;
		// Centres the panel on the screen: (screen size - background size) / 2 on each axis.
		LayoutHelper.setBounds(content, GameAssets.settingsDialogBackground.getWidth(), GameAssets.settingsDialogBackground.getHeight(), x, y);
		
		addBackground(activity);
		
		addLogo(activity);
		
		addCloseButton(activity);
		
		addLegalLinks(activity);
		
		// Preferences are read only here, so each toggle's image reflects the stored value at
		// construction and then changes only through its own taps.
		final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		addMusicToggle(activity, sharedPref);
		addSoundToggle(activity, sharedPref);
		
		this.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if(SettingsView.this == v) SettingsView.this.setVisibility(GONE);
			}
		});
	}
	
	private void addBackground(MainActivity activity)
	{
		ImageView background = new ImageView(activity);
		background.setImageBitmap(GameAssets.settingsDialogBackground);
		content.addView(background);
		LayoutHelper.setBounds(background, GameAssets.settingsDialogBackground.getWidth(), GameAssets.settingsDialogBackground.getHeight(), 0, 0);
		
		// The empty listener makes the background clickable, so taps inside the panel do not reach
		// the outer listener that hides the dialog.
		background.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {}
		});
	}
	
	private void addLogo(MainActivity activity)
	{
		ImageView settingsHeader = new ImageView(activity);
		settingsHeader.setImageBitmap(GameAssets.settingsHeader);
		content.addView(settingsHeader);
		int x = (GameAssets.settingsDialogBackground.getWidth() - GameAssets.settingsHeader.getWidth()) / 2;
		int y = (int)(GameAssets.settingsHeader.getHeight()*0.4f);
		LayoutHelper.setBounds(settingsHeader, GameAssets.settingsHeader.getWidth(), GameAssets.settingsHeader.getHeight(), x, y);
	}
	
	private void addLegalLinks(final MainActivity activity)
	{
		// Link text is one tenth of the header height, given in scaled pixels.
		int textSize = GameAssets.settingsHeader.getHeight()/10;
		
		TextView policy = new TextView(activity);
		policy.setTextSize(textSize);
		policy.setPaintFlags(policy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		policy.setText("Privacy Policy");
		policy.setTextColor(Color.WHITE);
		policy.setTypeface(policy.getTypeface(), Typeface.BOLD);
		content.addView(policy);
		
		TextView terms = new TextView(activity);
		terms.setTextSize(textSize);
		terms.setPaintFlags(terms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		terms.setText("Terms of Use");
		terms.setTextColor(Color.WHITE);
		terms.setTypeface(terms.getTypeface(), Typeface.BOLD);
		content.addView(terms);
		
		// Both links share a row 2.1 OK-button heights above the panel bottom, just above the OK
		// button at 1.3 heights, for example panel 700 high and button 100 high put the links at
		// 490 and the OK button at 570.
		int y = (int)(GameAssets.settingsDialogBackground.getHeight() - GameAssets.okButton.getHeight() * 2.1f);
		LayoutHelper.setBounds(policy, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, (int)(GameAssets.okButton.getHeight()*0.57f), y);
		LayoutHelper.setBounds(terms, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, (int)(GameAssets.settingsDialogBackground.getWidth()*0.55f), y);
		
		// Each link opens its fixed address through StoreLauncher.openStoreUrl and leaves the
		// dialog open.
		LayoutHelper.addClickHandler(activity, policy, Styles.clickEffect, new ClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				StoreLauncher.openStoreUrl(activity, "https://www.appmaker.example/privacy-policy", null);
			}
		});
		
		LayoutHelper.addClickHandler(activity, terms, Styles.clickEffect, new ClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				StoreLauncher.openStoreUrl(activity, "https://appmaker.example/terms-of-use.html", null);
			}
		});
	}
	
	private void addMusicToggle(final MainActivity activity, SharedPreferences sharedPref)
	{
		// Key s1 holds the music setting and defaults to true, so music shows as on when nothing
		// is stored yet.
		boolean musicEnabled = sharedPref.getBoolean("s1", true);
		final StateImageView musicButton = new StateImageView(activity, musicEnabled, GameAssets.musicOn, GameAssets.musicOff);
		content.addView(musicButton);
		// Placed one sixth of the panel width in and vertically centred, then lifted by a fifth of
		// the icon height, for example panel 700 and icon 150 give (700 - 150) / 2 - 30 = 245.
		int x = GameAssets.settingsDialogBackground.getWidth()/6;
		int y = ((GameAssets.settingsDialogBackground.getHeight() - GameAssets.musicOn.getHeight()) / 2) - GameAssets.musicOn.getHeight()/5;
		LayoutHelper.setBounds(musicButton, GameAssets.musicOn.getWidth(), GameAssets.musicOn.getHeight(), x, y);
		LayoutHelper.addClickHandler(activity, musicButton, Styles.clickEffect, new ClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				StateImageView toggle = (StateImageView)v;
				// The new state is the inverse of what the view currently shows. It is applied to
				// the view, the sound player and the preference, in that order.
				boolean currentState = !toggle.isEnabledState();
				toggle.setEnabledState(currentState);
				
				activity.getSoundPlayer().setMusicEnabled(currentState);
				
				// The preferences are fetched again here rather than taken from the constructor,
				// and commit writes the new value synchronously.
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putBoolean("s1", currentState);
				editor.commit();
			}
		});
	}
	
	private void addCloseButton(MainActivity activity)
	{
		ImageView okButton = new ImageView(activity);
		okButton.setImageBitmap(GameAssets.okButton);
		content.addView(okButton);
		int x = (GameAssets.settingsDialogBackground.getWidth() - GameAssets.okButton.getWidth()) / 2;
		// Centred horizontally, with its top 1.3 button heights above the panel bottom.
		int y = (int)(GameAssets.settingsDialogBackground.getHeight() - GameAssets.okButton.getHeight() * 1.3f);
		LayoutHelper.setBounds(okButton, GameAssets.okButton.getWidth(), GameAssets.okButton.getHeight(), x, y);
		
		LayoutHelper.addClickHandler(activity, okButton, Styles.clickEffect, new ClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				SettingsView.this.setVisibility(GONE);
			}
		});
	}
	
	private void addSoundToggle(final MainActivity activity, SharedPreferences sharedPref)
	{
		// Key s2 holds the sound setting and defaults to true when nothing is stored.
		boolean soundEnabled = sharedPref.getBoolean("s2", true);		
		final StateImageView soundButton = new StateImageView(activity, soundEnabled, GameAssets.soundOn, GameAssets.soundOff);
		content.addView(soundButton);
		// Mirrors the music toggle, so the right edge sits one sixth of the panel width from the
		// panel's right edge.
		int x = GameAssets.settingsDialogBackground.getWidth() - GameAssets.soundOn.getWidth() - GameAssets.settingsDialogBackground.getWidth()/6;
		int y = ((GameAssets.settingsDialogBackground.getHeight() - GameAssets.soundOn.getHeight()) / 2) - GameAssets.musicOn.getHeight()/5;
		LayoutHelper.setBounds(soundButton, GameAssets.soundOn.getWidth(), GameAssets.soundOn.getHeight(), x, y);
		LayoutHelper.addClickHandler(activity, soundButton, Styles.clickEffect, new ClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				StateImageView toggle = (StateImageView)v;
				// Same order as the music toggle: flip the image, update the player with
				// setSoundEnabled, then store the value under s2.
				boolean currentState = !toggle.isEnabledState();
				toggle.setEnabledState(currentState);

				activity.getSoundPlayer().setSoundEnabled(currentState);

				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putBoolean("s2", currentState);
				editor.commit();
			}
		});
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) 
	{
	 	// Paints the dimmed backdrop over the whole view before the panel and its children are
	 	// drawn on top.
	 	canvas.drawColor(GameAssets.overlayColor);
		
	 	super.dispatchDraw(canvas);
	}
}
