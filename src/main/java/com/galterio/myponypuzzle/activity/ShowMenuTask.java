/*
 * Background half of showMenu: it builds the menu layout off the UI thread and posts a
 * ShowMenuRunnable carrying this task. On the UI thread that runnable reads the activity, the
 * screen and the showAgeGate flag from these fields.
 */
package com.galterio.myponypuzzle.activity;

import android.widget.RelativeLayout;

import app.screens.LevelSelectScreen;

class ShowMenuTask implements Runnable
{
    final MainActivity activity;
    final LevelSelectScreen screen;
    final boolean showAgeGate;

    ShowMenuTask(
            MainActivity activity,
            LevelSelectScreen screen,
            boolean showAgeGate
    )
    {
        this.activity = activity;
        this.screen = screen;
        this.showAgeGate = showAgeGate;
    }

    @Override
    public void run()
    {
        RelativeLayout menuLayout = screen.buildLayout();
        activity.runOnUiThread(new ShowMenuRunnable(this, menuLayout));
    }
}
