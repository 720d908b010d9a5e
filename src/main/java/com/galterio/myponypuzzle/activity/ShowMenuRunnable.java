package com.galterio.myponypuzzle.activity;

import android.widget.RelativeLayout;

/**
 * Runs on the UI thread. The layout goes on screen and becomes current before the reward panel
 * opens on it.
 */
class ShowMenuRunnable implements Runnable
{
    final ShowMenuTask task;
    final RelativeLayout layout;

    ShowMenuRunnable(
            ShowMenuTask task_,
            RelativeLayout layout_
    )
    {
        task = task_;
        layout = layout_;
    }

    @Override
    public void run()
    {
        task.activity.setContentView(layout);
        task.activity.setCurrentScreen(task.screen);
        if(task.showReward)
        {
            task.screen.showRewardPanel();
        }
    }
}
