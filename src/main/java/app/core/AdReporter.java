package app.core;

import com.galterio.myponypuzzle.activity.MainActivity;

/**
 * Hooks for activity tracking and error logging; both do nothing.
 */
public class AdReporter {

    /**
     * Tracks the given activity.
     *
     * @param activity The main activity.
     */
    public static void trackActivity(MainActivity activity) {
    }

    /**
     * Logs an error with the provided throwable.
     *
     * @param throwable The error that occurred.
     */
    public static void logError(Throwable throwable) {
    }
}
