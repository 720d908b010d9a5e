package com.galterio.myponypuzzle.activity;

import android.widget.RelativeLayout;

/**
 * Runs on the UI thread. The layout goes on screen and becomes current before the age panel opens
 * on it.
 */
class ShowMenuRunnable implements Runnable
{
    final ShowMenuTask task;
    final RelativeLayout layout;

    ShowMenuRunnable(
            ShowMenuTask task,
            RelativeLayout layout
    )
    {
        this.task = task;
        this.layout = layout;
    }

    @Override
    public void run()
    {
        task.activity.setContentView(layout);
        task.activity.setCurrentScreen(task.screen);
        if(task.showAgeGate)
        {
            task.screen.showAgeGate();
        }
    }
}
