package com.galterio.myponypuzzle;

import com.galterio.myponypuzzle.activity.MainActivity;

import app.screens.LevelSelectScreen;
import app.screens.LoadingScreen;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game in Robolectric, its host here, and writes a picture of each screen it reaches
 * to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = GameHost.SCREEN)
public class StartApp {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.out.println((result.getRunCount() - result.getFailureCount()) + " passed, " + result.getFailureCount() + " failed");
        // Robolectric leaves a looper thread behind that would keep the JVM alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        MainActivity activity = GameHost.start();
        GameHost.waitFor(() -> activity.getCurrentScreen() instanceof LoadingScreen);
        GameHost.screenshot(activity, "loading");
        GameHost.waitFor(() -> activity.getCurrentScreen() instanceof LevelSelectScreen);
        GameHost.screenshot(activity, "menu");
    }
}
