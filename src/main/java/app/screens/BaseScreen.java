package app.screens;

import com.galterio.myponypuzzle.activity.MainActivity;

public abstract class BaseScreen {
    private MainActivity activity;

    /**
     * Runs when another screen replaces this one; does nothing unless a subclass overrides it.
     */
    public void onHide(){}

    public BaseScreen(MainActivity activity) {
        this.activity = activity;
    }

    public MainActivity getActivity(){
        return activity;
    }

}
