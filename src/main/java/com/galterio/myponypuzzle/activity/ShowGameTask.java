/*
 * Background half of showGame: it creates the game screen's view off the UI thread, then posts a
 * ShowGameRunnable that shows the view and makes the screen current.
 */
package com.galterio.myponypuzzle.activity;

import android.widget.RelativeLayout;

import app.screens.GameScreen;

class ShowGameTask implements Runnable
{
    final MainActivity activity;
    final GameScreen screen;

    ShowGameTask(
            MainActivity activity,
            GameScreen screen
    )
    {
        this.activity = activity;
        this.screen = screen;
    }

    @Override
    public void run()
    {
        RelativeLayout gameLayout = screen.createView();
        activity.runOnUiThread(new ShowGameRunnable(this, gameLayout));
    }
}
