/*
 * Game screen for one level. createView builds a PuzzleBoardView the size of the whole view, using
 * the level, columns and rows given to the constructor, and adds a hidden RatingView inside it.
 * The rating view is shown when the board's rate-app listener fires, unless preference "s6" is
 * true. onHide releases the board, which exists only after createView has run.
 */
package app.screens;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;

import app.core.LayoutHelper;
import app.puzzle.ui.ClickListener;
import app.puzzle.ui.PuzzleBoardView;
import app.screen.RatingView;

import com.galterio.myponypuzzle.activity.MainActivity;

public class GameScreen extends BaseScreen {


    private int level;
    private int columns;
    private int rows;
    private RatingView prompt;
    private PuzzleBoardView layout;


    @Override
    public void onHide() {
        layout.release();

    }

    public GameScreen(MainActivity activity, int level, int columns, int rows) {
        super(activity);
        this.level = level;
        this.columns = columns;
        this.rows = rows;
    }

    public RelativeLayout createView(){


        layout = new PuzzleBoardView(getActivity(), level, columns, rows);
        LayoutHelper.place(layout, MainActivity.viewWidth, MainActivity.viewHeight, 0, 0);

        prompt = new RatingView(getActivity());
        layout.addView(prompt);
        prompt.setVisibility(View.GONE);

        layout.setRateAppListener(new ClickListener() {
            public void onClick(View v) {
                // A missing "s6" preference reads as false, so the prompt is shown until the flag
                // is stored as true.
                boolean alreadyRated = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("s6", false);
                if (!alreadyRated) {
                    prompt.bringToFront();
                    prompt.setVisibility(View.VISIBLE);
                }
            }
        });
        return layout;
    }

    public int getLevel() {
        return level;
    }

}
