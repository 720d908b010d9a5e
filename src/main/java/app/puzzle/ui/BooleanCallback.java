package app.puzzle.ui;

/**
 * Reports the outcome of an asynchronous step, such as an interstitial.
 */
public interface BooleanCallback {
    void onResult(boolean result);
}
