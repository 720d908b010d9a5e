/*
 * Handed to the falling animation on completion. On click it asks for a due interstitial, and when
 * no ad was clicked it shows the rate prompt once the completion count reaches the "s8" threshold.
 */
package app.puzzle.ui;

import android.content.SharedPreferences;
import android.view.View;

import app.core.InterstitialManager;

import java.util.concurrent.atomic.AtomicBoolean;

class RatePromptListener implements ClickListener {
	final PuzzleBoardView board;
	final SharedPreferences prefs;
	final int count;

	RatePromptListener(PuzzleBoardView board, SharedPreferences prefs, int count) {
		this.board = board;
		this.prefs = prefs;
		this.count = count;
	}

	@Override
	public void onClick(View view) {
        InterstitialManager.showInterstitialIfDue(board.activity, new BooleanCallback() {
            private AtomicBoolean armed = new AtomicBoolean(true);
            @Override
            public void onResult(boolean clicked)
            {
                // armed makes this run at most once. A clicked ad skips the prompt.
                if(armed.getAndSet(false) && !clicked && board.rateAppListener != null)
                {
                    int s8 = prefs.getInt("s8", 3);
                    if (count >= s8) {
                        board.rateAppListener.onClick(null);
                        SharedPreferences.Editor editor = prefs.edit();
                        // Each prompt doubles the threshold and resets "s7", so prompts come after
                        // 3, then 6, then 12 further completions.
                        editor.putInt("s8", s8 * 2);
                        editor.putInt("s7", 0);
                        editor.commit();
                    }
                }
            }
        });
	}
}
