/*
 * Builds and shows a loading screen entirely from its constructor. It fills a full-size layout
 * with the background image, a small developer logo centred horizontally at y = viewHeight / 2.5,
 * and a "Loading..." label near the bottom. It then sets that layout as the activity's content
 * view. The logo then pulses for as long as the view exists, scaling to 1.06 and back over 800 ms
 * each way at linear speed.
 */
package app.screens;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.GameAssets;
import app.core.LayoutHelper;
import app.puzzle.ui.BitmapView;

import com.galterio.myponypuzzle.activity.MainActivity;

public class LoadingScreen extends BaseScreen {

    private TextView loadingText;

    public LoadingScreen(MainActivity activity) {
        super(activity);

        RelativeLayout layout = new RelativeLayout(getActivity());
        layout.setLayoutParams(new RelativeLayout.LayoutParams(MainActivity.viewWidth, MainActivity.viewHeight));

        ImageView background = new ImageView(getActivity());
        background.setImageBitmap(GameAssets.background);
        layout.addView(background);

        BitmapView logoView = new BitmapView(activity);
        logoView.setImageBitmap(GameAssets.devLogoSmall);
        layout.addView(logoView);
        LayoutHelper.placeCentered(logoView, GameAssets.devLogoSmall,
                (MainActivity.viewWidth - GameAssets.devLogoSmall.getWidth()) / 2,
                (int) (MainActivity.viewHeight / 2.5F));

        loadingText = new TextView(activity);
        layout.addView(loadingText);
        // With a 720 px view height the text is 48 px with 16 px of left padding. The y passed to
        // layoutText is 720 - 64.8 = 655.2, truncated to 655.
        int textSize = MainActivity.viewHeight / 15;
        loadingText.setTypeface(GameAssets.font);
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        loadingText.setPadding(textSize / 3, 0, 0, 0);
        // -1 is the ARGB int for opaque white.
        loadingText.setTextColor(-1);
        loadingText.setGravity(Gravity.CENTER_HORIZONTAL);
        loadingText.setText("Loading...");
        LayoutHelper.layoutText(loadingText, (int) (MainActivity.viewHeight - textSize * 1.35), true);

        // The content view is set before the animator starts, so the pulse runs on a logo that is
        // already part of the displayed layout.
        activity.setContentView(layout);

        ObjectAnimator pulse = ObjectAnimator.ofPropertyValuesHolder(logoView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1.06F),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.06F))
                .setDuration(800L);
        pulse.setInterpolator(new LinearInterpolator());
        // With REVERSE mode and INFINITE repeats, each cycle grows and then shrinks back, and the
        // animation never stops on its own.
        pulse.setRepeatCount(ValueAnimator.INFINITE);
        pulse.setRepeatMode(ValueAnimator.REVERSE);
        pulse.start();
    }
}
