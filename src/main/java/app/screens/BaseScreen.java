package app.screens;

import com.galterio.myponypuzzle.activity.MainActivity;

public abstract class BaseScreen {
    private MainActivity activity;

    /**
     * Runs when the screen is shown; does nothing unless a subclass overrides it.
     */
    public void onShow(){}

    public BaseScreen(MainActivity activity) {
        this.activity = activity;
    }

    public MainActivity getActivity(){
        return activity;
    }

}
