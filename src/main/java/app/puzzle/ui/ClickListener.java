package app.puzzle.ui;

import android.view.View;

/**
 * Called when a button of the game is clicked.
 */
public interface ClickListener {
    void onClick(View view);
}
