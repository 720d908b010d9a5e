/*
 * Runs the app as a single activity that swaps whole screens in and out of its content view. On
 * creation it builds a fullscreen root layout, waits for the first layout pass to store the view
 * size in static fields, and then starts asset loading. showGame and showMenu hide the current
 * screen and build the next screen's layout on a background thread. They then hand that layout to
 * the UI thread, which sets it as the content and as the current screen. The back key acts by
 * current screen type, and onPause/onResume drive the interstitial timer and the music through a
 * shared resumed flag.
 */
package com.galterio.myponypuzzle.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import app.core.AssetLoadTask;
import app.core.InterstitialManager;
import app.core.SlotStorage;
import app.core.SoundPlayer;
import app.puzzle.ui.BooleanCallback;
import app.screens.BaseScreen;
import app.screens.GameScreen;
import app.screens.LevelSelectScreen;
import app.screens.LoadingScreen;

import base.BaseActivity;
import dialogs.DialogBuilder;

import java.util.concurrent.atomic.AtomicBoolean;

public class MainActivity extends BaseActivity
{
    /**
     * Filled from the root layout's size in onLayoutReady just before asset loading starts; it
     * stays 0 until then.
     */
    public static int viewWidth;
    public static int viewHeight;
    public static int gridColumns;
    public static int gridRows;
    /**
     * Set through setCurrentScreen, which in showGame and showMenu runs on the UI thread only
     * after the new layout is built, so until then this still refers to the old screen, whose
     * onHide has already run.
     */
    private BaseScreen currentScreen;
    private SoundPlayer soundPlayer;
    /**
     * True between onResume and onPause; setSoundPlayer reads it to decide whether music should
     * start at once.
     */
    private boolean resumed;
    private RelativeLayout rootLayout = null;

    /**
     * finish schedules the activity's close, and System.exit(0) then ends the whole process
     * straight away.
     */
    private void exitApp()
    {
        finish();
        System.exit(0);
    }

    private void startLoading()
    {
        new AssetLoadTask(this).execute();
    }

    /**
     * Called from the one-shot global layout listener, by which point onCreate has already
     * assigned rootLayout, so the first branch records the laid-out size.
     */
    private void onLayoutReady()
    {
        if(rootLayout != null)
        {
            viewWidth = rootLayout.getWidth();
            viewHeight = rootLayout.getHeight();
            // The sizes are stored first, so anything the load task runs already sees them.
            startLoading();
        }
        else
        {
            rootLayout.post(new Runnable()
            {
                @Override
                public void run() {
                    onLayoutReady();
                }
                });
        }
    }

    /**
     * Back acts by screen type: loading exits, and the menu closes an open panel or else exits. A
     * game returns to the menu after a possible interstitial, and anything else, including no
     * screen yet (null fails every instanceof), exits.
     */
    @Override
    public void onBackPressed()
    {
        if (currentScreen instanceof LoadingScreen)
        {
            exitApp();
        }
        else if (currentScreen instanceof LevelSelectScreen)
        {
            LevelSelectScreen menuScreen = (LevelSelectScreen) currentScreen;
            if (menuScreen.isPanelVisible())
            {
                menuScreen.hidePanels();
            }
            else
            {
                exitApp();
            }
        }
        else if (currentScreen instanceof GameScreen)
        {
            InterstitialManager.showInterstitialIfDue(this, new BooleanCallback()
            {
                // getAndSet(false) makes the slot restore and the menu switch happen at most once,
                // even if onResult is called again; the success value is ignored.
                private AtomicBoolean armed = new AtomicBoolean(true);

                @Override
                public void onResult(boolean success)
                {
                    if (armed.getAndSet(false))
                    {
                        // currentScreen is read when the callback fires, not when back was
                        // pressed, and the cast expects it to still be the GameScreen.
                        int slot = ((GameScreen)currentScreen).getLevel();
                        SlotStorage.restoreSlot(MainActivity.this, slot);
                        // false: this return to the menu does not open the age panel.
                        showMenu(false);
                    }
                }
            });
        }
        else
        {
            exitApp();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps the display on and hides the status bar for the whole activity.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        getWindowController().apply();
        // LAYOUT_STABLE and LAYOUT_FULLSCREEN let content lay out under the system bars, while
        // FULLSCREEN hides the status bar.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
        );
        rootLayout = new RelativeLayout(this);
        rootLayout.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                )
        );
        // The listener removes itself on its first call, so onLayoutReady, and with it asset
        // loading, runs once instead of on every later layout pass.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        onLayoutReady();
                    }
                }
        );
        // Attaching the layout here leads to the layout pass that fires the listener above.
        setContentView(rootLayout);
    }

    @Override
    protected void onDestroy()
    {
        // The sound player is set later through setSoundPlayer, so it can still be null here.
        if (soundPlayer != null)
        {
            soundPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        // Stops the interstitial timer while the activity is in the background; onResume starts it
        // again.
        InterstitialManager.stopTimer();
        resumed = false;
        // The player is null until setSoundPlayer runs, so pause and resume leave the music alone
        // until loading has supplied it.
        if (soundPlayer != null)
        {
            soundPlayer.pauseMusic();
        }
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        InterstitialManager.startTimer();
        resumed = true;
        if (soundPlayer != null)
        {
            soundPlayer.resumeMusic();
        }
        super.onResume();
    }

    public BaseScreen getCurrentScreen() {
    	return currentScreen;
    }

    public SoundPlayer getSoundPlayer() {
    	return soundPlayer;
    }

    public void showGame(int level, int pieceCount)
    {
        // onHide runs on the screen that is about to be replaced.
        if(currentScreen != null)
        {
            currentScreen.onHide();
        }
        // Piece count decides the grid size
        int cols = 0;
        int rows = 0;
        // Each supported count is cols times rows in a 3:2 ratio; for example, 54 gives 9 columns
        // by 6 rows. Any other count leaves both at 0, so the GameScreen is built with a 0 by 0
        // grid.
        switch (pieceCount)
        {
            case 6:
            {
                cols = 3;
                rows = 2;
                break;
            }
            case 24:
            {
                cols = 6;
                rows = 4;
                break;
            }
            case 54:
            {
                cols = 9;
                rows = 6;
            } break;
            case 96:
            {
                cols = 12;
                rows = 8;
            } break;
        }
        // The screen object is made here, but its view is created later by ShowGameTask on a
        // background thread.
        GameScreen screen = new GameScreen(this, level, cols, rows);
        ShowGameTask gameTask = new ShowGameTask(this, screen);
        // AsyncTask.execute runs the task on AsyncTask's default executor, which is serial, so a
        // game and a menu requested back to back are built in request order.
        AsyncTask.execute(gameTask);
    }

    public void showMenu(boolean showAgeGate)
    {
        if(currentScreen != null)
        {
            currentScreen.onHide();
        }
        LevelSelectScreen screen = new LevelSelectScreen(this);
        // showAgeGate decides whether the age panel opens once the menu is on screen.
        ShowMenuTask menuTask = new ShowMenuTask(this, screen, showAgeGate);
        // The menu uses the same hand-off as showGame: build in the background, then attach on the
        // UI thread.
        AsyncTask.execute(menuTask);
    }

    public void setCurrentScreen(BaseScreen currentScreen)
    {
        this.currentScreen = currentScreen;
    }

    public void setSoundPlayer(SoundPlayer soundPlayer)
    {
        this.soundPlayer = soundPlayer;
        // The player arrives after loading; its music starts now only if onResume has run.
        if (resumed)
        {
            soundPlayer.resumeMusic();
        }
    }

    public void showMessage(
            final String message,
            final int imageId,
            final byte msgType
    )
    {
        // Skips the dialog once finishing has begun, since the window it would attach to is going
        // away.
        if(!isFinishing())
        {
            DialogBuilder.create(
                    this,
                    message,
                    imageId,
                    msgType
            ).show();
        }
    }

}
