package app.core;

/**
 * Class to store ad timing parameters.
 * These parameters control the frequency of ad display and session thresholds.
 */
public class AdTimings {

    /** Longer interval between interstitial ads in milliseconds. */
    public static int interstitialIntervalMs = 200000;

    /** Shorter interval between interstitial ads in milliseconds. */
    public static int startupIntervalMs = 120000;

    /** Time after an interstitial is shown before the longer interval applies, in milliseconds. */
    public static int checkDelayMs = 8000;

    /** Active time required before a session interstitial is shown, in milliseconds. */
    public static int sessionThresholdMs = 360000;

    /** Whether to double ad display intervals on a first or same-day launch. */
    public static boolean doubleIntervals = false;
}
