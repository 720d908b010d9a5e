/*
 * Runs on the UI thread for ShowGameTask: it first puts the prebuilt game layout on screen and
 * then records the task's screen as the current one.
 */
package com.galterio.myponypuzzle.activity;

import android.widget.RelativeLayout;

class ShowGameRunnable implements Runnable
{
    final ShowGameTask task;
    final RelativeLayout layout;

    ShowGameRunnable(
            ShowGameTask task,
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
    }
}
