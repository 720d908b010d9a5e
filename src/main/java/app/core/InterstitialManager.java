/*
 * Decides when to show full-screen interstitial ads through the Appodeal SDK and reports each
 * decision to a BooleanCallback. initAds must run first: it reads stored preferences, probes
 * WebView, sets the recent-launch flag and starts SDK initialization, and a WebView failure makes
 * every later show answer false. startTimer and onUserActivity build up activeTime, which gates
 * showInterstitialIfActive, while showInterstitialIfDue gates on the time since lastShownTime. All
 * state is static and shared by the UI thread, the Timer thread and short helper threads started
 * around a show.
 */
package app.core;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AndroidRuntimeException;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.initializing.ApdInitializationCallback;
import com.appodeal.ads.initializing.ApdInitializationError;
import com.galterio.myponypuzzle.activity.MainActivity;

import app.puzzle.ui.BooleanCallback;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Manages interstitial ads using Appodeal SDK.
 * Handles initialization, timing logic, and fallback logic.
 */
public class InterstitialManager {

    /**
     * Set when the WebView probe in initAds throws one of the listed errors; from then on
     * initAppodeal skips setup and showInterstitial answers false.
     */
    private static boolean webViewFailed = false;
    /**
     * Selects startupIntervalMs over interstitialIntervalMs in showInterstitialIfDue; each
     * reported show sets it back to true, and only the delayed pending task clears it.
     */
    private static boolean useStartupInterval = true;
    /**
     * True when no launch time is stored under "s4" or the stored one falls on today's calendar
     * day; together with AdTimings.doubleIntervals it doubles intervals in adjustInterval.
     */
    private static boolean recentlyLaunched = false;
    /**
     * True until the first showInterstitialIfDue call, which only seeds lastShownTime instead of
     * trying to show.
     */
    private static boolean firstLaunch = true;

    /**
     * Moved only when Appodeal.show accepts a show, and used as the base of the due check.
     */
    private static long lastShownTime = 0;
    // Written by the timer thread and the UI thread.
    private static volatile long activeTime = 0;
    /**
     * Count of onUserActivity calls since the last timer tick; any nonzero count credits the whole
     * 30 s tick as active.
     */
    private static volatile int activeTicks = 0;

    private static Timer timer;
    /**
     * Delayed task from the latest onInterstitialShown; cancelling it keeps the shorter startup
     * interval in force.
     */
    private static CancellableTask pendingTask;

    public static long lastInterstitialTime;

    static void resetPendingTask() {
        cancelPendingTask();
    }

    private static void cancelPendingTask() {
        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
        }
    }

    private static void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    private static void disableYandex(Activity activity) {
        Appodeal.disableNetwork("yandex");
    }

    /**
     * Example: 120000 ms with both recentlyLaunched and doubleIntervals true gives 240000 ms; if
     * either is false the input is returned unchanged.
     */
    private static int adjustInterval(int intervalMs) {
        return recentlyLaunched && AdTimings.doubleIntervals ? intervalMs * 2 : intervalMs;
    }

    /**
     * Initializes ad system based on settings and user metadata.
     */
    public static void initAds(MainActivity activity, String appKey) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // With no stored value the method returns before the probe, so recentlyLaunched stays
        // unset and the SDK is never initialized.
        int age = prefs.getInt("s5", -1);

        if (age == -1) {
            return;
        }

        // Probe WebView availability; ads are not initialized if it is broken
        try {
            try {
                // An IllegalArgumentException here falls back to building a WebView; other errors
                // from either call reach the outer catches.
                WebSettings.getDefaultUserAgent(activity);
            } catch (IllegalArgumentException e) {
                new WebView(activity).getSettings().getUserAgentString();
            }
        } catch (IllegalArgumentException | AndroidRuntimeException | NoClassDefFoundError | NullPointerException | NoSuchMethodError e) {
            // Only these error types turn ads off; any other Exception is just logged and setup
            // continues.
            webViewFailed = true;
            AdReporter.logError(e);
        } catch (Exception e) {
            AdReporter.logError(e);
        }

        long lastLaunchTime = prefs.getLong("s4", 0);
        if (lastLaunchTime == 0) {
            recentlyLaunched = true;
        } else {
            Calendar lastCal = Calendar.getInstance();
            lastCal.setTimeInMillis(lastLaunchTime);
            int lastDay = lastCal.get(Calendar.DAY_OF_YEAR);
            int lastYear = lastCal.get(Calendar.YEAR);

            Calendar currentCal = Calendar.getInstance();
            currentCal.setTimeInMillis(System.currentTimeMillis());

            // Day of year alone would match the same date in another year, so the year is compared
            // too.
            if (lastDay == currentCal.get(Calendar.DAY_OF_YEAR)
                    && lastYear == currentCal.get(Calendar.YEAR)) {
                recentlyLaunched = true;
            }
        }

        if (age < 13) {
            Appodeal.setChildDirectedTreatment(true);
        } else {
            Appodeal.setChildDirectedTreatment(false);
        }

        initAppodeal(activity, appKey);
    }

    private static void initAppodeal(MainActivity activity, String appKey) {
        // Returning here means the SDK is never initialized and no network is disabled.
        if (webViewFailed) return;

        disableYandex(activity);
        Appodeal.muteVideosIfCallsMuted(true);

        Appodeal.initialize(activity, appKey, 3, new ApdInitializationCallback() {
            @Override
            public void onInitializationFinished(List<ApdInitializationError> errors) {
            }
        });
    }

    public static void stopTimer() {
        cancelTimer();
    }

    /**
     * Starts periodic user activity timer.
     */
    public static void startTimer() {
        // Restarting clears activeTime and any pending interval switch, and replaces the previous
        // Timer so only one tick loop runs.
        resetPendingTask();
        activeTime = 0;
        cancelTimer();

        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Each 30 s tick adds 30000 ms only when activity was reported, so five active
                // ticks give 150000 ms and quiet ticks add nothing; the first tick comes 30 s
                // after start.
                if (activeTicks > 0) {
                    activeTime += 30000;
                    activeTicks = 0;
                }
            }
        }, 30000, 30000);
    }

    public static void onUserActivity() {
        activeTicks++;
    }

    /**
     * Shows interstitial if due, otherwise triggers callback with false.
     */
    public static void showInterstitialIfDue(MainActivity activity, BooleanCallback callback) {
        if (!firstLaunch) {
            // useStartupInterval selects the shorter startup interval. Only the delayed task started
            // after a show clears it.
            int interval = useStartupInterval ? AdTimings.startupIntervalMs : AdTimings.interstitialIntervalMs;
            // Example: with the 120000 ms startup interval undoubled, a show 100000 ms ago is not
            // due, while one 130000 ms ago is.
            boolean isDue = System.currentTimeMillis() > lastShownTime + adjustInterval(interval);

            if (isDue) {
                showInterstitial(activity, callback);
            } else {
                callback.onResult(false);
            }
        } else {
            // On the first call lastShownTime is backdated by half the interval, so a show becomes
            // due after the other half; with 120000 ms undoubled that is 60000 ms later.
            int halfInterval = (useStartupInterval ? AdTimings.startupIntervalMs : AdTimings.interstitialIntervalMs) / 2;
            lastShownTime = System.currentTimeMillis() - adjustInterval(halfInterval);
            callback.onResult(false);
            firstLaunch = false;
        }
    }

    private static void showInterstitial(MainActivity activity, BooleanCallback callback) {
        if (webViewFailed) {
            callback.onResult(false);
            return;
        }

        // Callbacks are installed before show so this show's shown and closed events reach this
        // callback.
        if (Appodeal.isLoaded(3)) {
            Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
                @Override
                public void onInterstitialLoaded(boolean isPrecache) {
                }

                @Override
                public void onInterstitialFailedToLoad() {
                }

                @Override
                public void onInterstitialShown() {
                    lastInterstitialTime = System.currentTimeMillis();
                    callback.onResult(true);
                    resetPendingTask();
                    useStartupInterval = true;

                    // After checkDelayMs (8000 ms) this switches to the longer interval unless
                    // cancelled first. A close or a newer show cancels it, and useStartupInterval then
                    // stays true.
                    pendingTask = new CancellableTask() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(AdTimings.checkDelayMs);
                            } catch (InterruptedException ignored) {
                            }

                            // A cancel during the sleep only blocks the switch; the thread still
                            // sleeps the full delay.
                            if (!isCancelled()) {
                                useStartupInterval = false;
                            }
                        }
                    };
                    new Thread(pendingTask).start();
                }

                @Override
                public void onInterstitialShowFailed() {
                    callback.onResult(false);
                }

                @Override
                public void onInterstitialClicked() {
                }

                @Override
                public void onInterstitialClosed() {
                    callback.onResult(true);
                    resetPendingTask();
                }

                @Override
                public void onInterstitialExpired() {
                }
            });

            // Runs whatever the show's outcome: about 1000 ms later it reports true on the UI
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ignored) {
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(true);
                        }
                    });
                }
            }).start();

            if (Appodeal.show(activity, 3)) {
                // A refused show leaves lastShownTime untouched, so the due check keeps its old
                // base.
                lastShownTime = System.currentTimeMillis();
            } else {
                callback.onResult(false);
            }
        } else {
            callback.onResult(false);
        }
    }

    /**
     * Shows interstitial only if active session threshold reached.
     */
    public static void showInterstitialIfActive(MainActivity activity, BooleanCallback callback) {
        // activeTime grows only in 30000 ms steps, so the 360000 ms threshold needs twelve active
        // ticks since startTimer.
        if (activeTime >= AdTimings.sessionThresholdMs) {
            showInterstitial(activity, callback);
        } else {
            callback.onResult(false);
        }
    }

    /**
     * Basic cancellable runnable abstraction.
     */
    private static abstract class CancellableTask implements Runnable {
        /**
         * Set once by cancel and never reset, so a cancelled task cannot be revived.
         */
        private boolean cancelled = false;

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }
    }
}
