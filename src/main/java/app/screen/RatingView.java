/*
 * Shows a dimmed rating dialog with five selectable stars, a prompt, and later and submit buttons.
 * The constructor centres a content panel and adds its children in a fixed order. Tapping a star
 * lights it and every star before it, so the lit stars always form a run from star1, and the
 * submit handler can read the rating from star1, star4 and star5 alone. A rating of four or five
 * starts the Play in-app review flow, with the store page as a fallback. Lower ratings only show a
 * thanks message.
 */
package app.screen;

import android.content.ActivityNotFoundException;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.Gravity;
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

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.galterio.myponypuzzle.activity.MainActivity;

public class RatingView extends RelativeLayout
{
	private RelativeLayout content;
	
	/**
	 * All stars start off. Their enabled states are the only record of the chosen rating, and the
	 * submit handler reads them when it runs.
	 */
	private StateImageView star1, star2, star3, star4, star5;
	
	public RatingView(final MainActivity activity)
	{
		super(activity);
		
		LayoutHelper.setBounds(this, MainActivity.viewWidth, MainActivity.viewHeight, 0, 0);
		
		content = new RelativeLayout(activity);
		this.addView(content);
		
		// Centres the panel the same way as the other dialogs: (screen size - background size) / 2
		// on each axis.
		int x = (MainActivity.viewWidth - GameAssets.settingsDialogBackground.getWidth()) / 2;
		int y = (MainActivity.viewHeight - GameAssets.settingsDialogBackground.getHeight()) / 2;
		LayoutHelper.setBounds(content, GameAssets.settingsDialogBackground.getWidth(), GameAssets.settingsDialogBackground.getHeight(), x, y);
		
		addBackground(activity);
		
		addHeading(activity);
		
		// This runs before addStarButtons, so the star fields are still null here. The submit
		// listener uses them only when tapped, by which time construction has set them.
		addSubmitButtons(activity);
		
		addPrompt(activity);
		
		addStarButtons(activity);
		
		this.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// A tap on the dimmed area outside the panel hides the dialog without storing
				// anything.
				if(RatingView.this == v) RatingView.this.setVisibility(GONE);
			}
		});
	}
	
	private void addBackground(MainActivity activity)
	{
		ImageView background = new ImageView(activity);
		background.setImageBitmap(GameAssets.settingsDialogBackground);
		content.addView(background);
		LayoutHelper.setBounds(background, GameAssets.settingsDialogBackground.getWidth(), GameAssets.settingsDialogBackground.getHeight(), 0, 0);
		
		// The empty listener makes the background clickable, so taps inside the panel stop here
		// and do not close the dialog.
		background.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {}
		});
	}
	
	private void addSubmitButtons(final MainActivity activity)
	{
		ImageView laterButton = new ImageView(activity);
		laterButton.setImageBitmap(GameAssets.laterButton);
		content.addView(laterButton);
		// The left button sits one ninth of the panel width in. Both buttons share a row whose top
		// is 1.4 submit-button heights above the panel bottom, for example panel height 700 and
		// button height 100 give y1 = 560.
		int x1 = (int)(GameAssets.settingsDialogBackground.getWidth()/9);
		int y1 = (int)(GameAssets.settingsDialogBackground.getHeight() - (GameAssets.submitButton.getHeight() * 1.4f));
		LayoutHelper.setBounds(laterButton, GameAssets.laterButton.getWidth(), GameAssets.laterButton.getHeight(), x1, y1);
		
		ImageView submitButton = new ImageView(activity);
		submitButton.setImageBitmap(GameAssets.submitButton);
		content.addView(submitButton);
		// Mirrors x1 from the right edge, for example panel width 900 and later-button width 250
		// give 900 - 100 - 250 = 550.
		int x2 = GameAssets.settingsDialogBackground.getWidth() - (GameAssets.settingsDialogBackground.getWidth()/9) - GameAssets.laterButton.getWidth();
		LayoutHelper.setBounds(submitButton, GameAssets.submitButton.getWidth(), GameAssets.submitButton.getHeight(), x2, y1);
		
		LayoutHelper.addClickHandler(activity, submitButton, Styles.clickEffect, new ClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// With star1 off no star has been chosen, because the lit stars always start at
				// star1. The message is shown and the dialog stays open.
				if(!star1.isEnabledState())activity.showMessage("Choose number of stars!", 0, (byte)3);
				// Fewer than four stars: thank the user without asking for a store review
				else if(!star4.isEnabledState() && !star5.isEnabledState())
				{
					setVisibility(GONE);
					
					activity.showMessage("Thanks for sharing your feedback!", 0, (byte)3);
				}
				else 
				{
					// requestReviewFlow is asynchronous; the review is launched only in its
					// completion listener, once a ReviewInfo is available.
					ReviewManager reviewManager = ReviewManagerFactory.create(activity);
					Task<ReviewInfo> request = reviewManager.requestReviewFlow();
					request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>()
					{
						@Override
						public void onComplete(Task<ReviewInfo> data) 
						{
							// If the request fails, or launching throws ActivityNotFoundException,
							// StoreLauncher.rateApp opens the store page for Styles.packageName
							// instead.
							if (data.isSuccessful()) 
							{
								ReviewInfo reviewInfo = data.getResult();
								try
								{
									Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);
									flow.addOnCompleteListener(new OnCompleteListener<Void>()
									{
										@Override
										public void onComplete(Task<Void> data) 
										{
											// Key s6 is set to true once the launched flow
											// completes; the outcome of the completed task is not
											// checked, and commit writes synchronously.
											SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
											SharedPreferences.Editor editor = sharedPref.edit();
											editor.putBoolean("s6", true);
											editor.commit();
										}
									});
								}
								catch(ActivityNotFoundException e)
								{
									StoreLauncher.rateApp(activity, Styles.packageName);
								}
							} 
							else StoreLauncher.rateApp(activity, Styles.packageName);
						}
					});
					
					// The dialog hides at once, before the asynchronous request completes; the
					// listeners use the activity, not this view, so hiding does not affect them.
					setVisibility(GONE);
				}
			}
		});
		
		LayoutHelper.addClickHandler(activity, laterButton, Styles.clickEffect, new ClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Later only hides the dialog; it writes no preference and clears no stars.
				RatingView.this.setVisibility(GONE);
			}
		});
	}
	
	private void addHeading(MainActivity activity)
	{
		ImageView rateGameHeader = new ImageView(activity);
		rateGameHeader.setImageBitmap(GameAssets.rateGameHeader);
		content.addView(rateGameHeader);
		int x = (GameAssets.settingsDialogBackground.getWidth() - GameAssets.rateGameHeader.getWidth()) / 2;
		// Same placement rule as the other headers: centred horizontally, with the top at 40% of
		// the header height.
		int y = (int)(GameAssets.rateGameHeader.getHeight()*0.4f);
		LayoutHelper.setBounds(rateGameHeader, GameAssets.rateGameHeader.getWidth(), GameAssets.rateGameHeader.getHeight(), x, y);
	}
	
	private void addStarButtons(MainActivity activity)
	{
		star1 = new StateImageView(activity, false, GameAssets.starFull, GameAssets.starEmpty);
		star2 = new StateImageView(activity, false, GameAssets.starFull, GameAssets.starEmpty);
		star3 = new StateImageView(activity, false, GameAssets.starFull, GameAssets.starEmpty);
		star4 = new StateImageView(activity, false, GameAssets.starFull, GameAssets.starEmpty);
		star5 = new StateImageView(activity, false, GameAssets.starFull, GameAssets.starEmpty);

		content.addView(star1);
		content.addView(star2);
		content.addView(star3);
		content.addView(star4);
		content.addView(star5);

		// The left margin and row top both scale with the header height, for example a header 100
		// high gives x1 = 80 and y1 = 270.
		int x1 = (int)(GameAssets.rateGameHeader.getHeight() * 0.8f);
		int y1 = (int)(GameAssets.rateGameHeader.getHeight() * 2.7f);

		// There are four equal gaps between five stars. For example, dialog 1000, x1 80 and star
		// width 150 give starGap = (1000 - 160 - 750) / 4 = 22. The remainder of the integer division
		// ends up on the right edge.
		int starGap = (GameAssets.settingsDialogBackground.getWidth() - x1*2 - GameAssets.starFull.getWidth()*5) / 4;

		LayoutHelper.setBounds(star1, GameAssets.starFull.getWidth(), GameAssets.starFull.getHeight(), x1, y1);
		// Each step moves right by one star width plus the gap; with the example above, star2
		// starts at 80 + 150 + 22 = 252.
		x1 += GameAssets.starFull.getWidth() + starGap;
		LayoutHelper.setBounds(star2, GameAssets.starFull.getWidth(), GameAssets.starFull.getHeight(), x1, y1);
		x1 += GameAssets.starFull.getWidth() + starGap;
		LayoutHelper.setBounds(star3, GameAssets.starFull.getWidth(), GameAssets.starFull.getHeight(), x1, y1);
		x1 += GameAssets.starFull.getWidth() + starGap;
		LayoutHelper.setBounds(star4, GameAssets.starFull.getWidth(), GameAssets.starFull.getHeight(), x1, y1);
		x1 += GameAssets.starFull.getWidth() + starGap;
		LayoutHelper.setBounds(star5, GameAssets.starFull.getWidth(), GameAssets.starFull.getHeight(), x1, y1);

		// Each handler turns on the tapped star and all stars before it and turns the rest off, so
		// tapping a lower star after a higher one lowers the rating.
		LayoutHelper.addClickHandler(activity, star1, Styles.clickEffect, new ClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				star1.setEnabledState(true);

				star2.setEnabledState(false);
				star3.setEnabledState(false);
				star4.setEnabledState(false);
				star5.setEnabledState(false);
			}
		});

		LayoutHelper.addClickHandler(activity, star2, Styles.clickEffect, new ClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				star1.setEnabledState(true);
				star2.setEnabledState(true);

				star3.setEnabledState(false);
				star4.setEnabledState(false);
				star5.setEnabledState(false);

			}
		});

		LayoutHelper.addClickHandler(activity, star3, Styles.clickEffect, new ClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				star1.setEnabledState(true);
				star2.setEnabledState(true);
				star3.setEnabledState(true);

				star4.setEnabledState(false);
				star5.setEnabledState(false);
			}
		});

		LayoutHelper.addClickHandler(activity, star4, Styles.clickEffect, new ClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				star1.setEnabledState(true);
				star2.setEnabledState(true);
				star3.setEnabledState(true);
				star4.setEnabledState(true);

				star5.setEnabledState(false);
			}
		});

		LayoutHelper.addClickHandler(activity, star5, Styles.clickEffect, new ClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				star1.setEnabledState(true);
				star2.setEnabledState(true);
				star3.setEnabledState(true);
				star4.setEnabledState(true);
				star5.setEnabledState(true);
			}
		});
	}
	
	private void addPrompt(MainActivity activity)
	{
		// Text size is one eighth of the header height, and setTextSize takes this number in
		// scaled pixels, not raw pixels.
		int textSize = GameAssets.rateGameHeader.getHeight()/8;
		
		TextView prompt = new TextView(activity);
		prompt.setTextSize(textSize);
		prompt.setText("Do you love My Pony Puzzle?");
		prompt.setTextColor(Color.parseColor("#712900"));
		prompt.setGravity(Gravity.CENTER_HORIZONTAL);
		prompt.setTypeface(prompt.getTypeface(), Typeface.BOLD);
		
		content.addView(prompt);
		
		int y1 = (int)(GameAssets.rateGameHeader.getHeight()*1.6f);
		// The offset of 1.6 header heights lies between the header and the star row, which starts
		// at 2.7 header heights.
		LayoutHelper.placeAtTop(prompt, y1, false);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) 
	{
	 	// Paints the dimmed backdrop over the whole view before the children are drawn on top.
	 	canvas.drawColor(GameAssets.overlayColor);
		
	 	super.dispatchDraw(canvas);
	}
}
