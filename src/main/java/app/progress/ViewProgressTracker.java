package app.progress;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tracks animation progress for a given view.
 */
public class ViewProgressTracker {

    public final ProgressListener listener;          // updates external listener
    public final View view;                          // target view instance

    public boolean shown = false;                    // tracks if view is currently visible
    public float progress = 0;                       // last duration set, in seconds
    public long duration = 0;                        // total duration in ms
    public long elapsed = 0;                         // elapsed time in ms since start

    /**
     * Advances the elapsed time every 16 ms while the view is shown and reports progress.
     */
    public final Runnable frameUpdater = new Runnable() {
        @Override
        public void run() {
            long elapsedNow = elapsed;

            if (view.isShown()) {
                // Each tick adds 16 ms, clamped so elapsed never passes duration: 992 of 1000
                // becomes 1000, not 1008.
                elapsedNow = Math.min(duration, elapsedNow + 16L);
                setElapsed(elapsedNow);
                // Percent of duration, so 500 ms of 2000 ms gives 25.
                listener.onProgress(elapsed * 100f / duration, elapsed, duration);
            }

            // Hidden ticks leave elapsed unchanged but keep re-posting. The loop ends only when
            // elapsed reaches duration, which is also when onComplete fires.
            if (elapsedNow >= duration) {
                listener.onComplete();
            } else {
                view.postDelayed(this, 16L);
            }
        }
    };

    /**
     * Observes the view for layout changes to start/stop animation based on visibility.
     */
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::updateVisibility;

    /**
     * Constructs a tracker to manage progress of a view.
     */
    public ViewProgressTracker(View view, ProgressListener listener) {
        this.view = view;
        this.listener = listener;
        // Registered before the first check so that later show or hide changes pause or resume the
        // loop.
        this.view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        updateVisibility();
    }

    /**
     * Release all attached listeners and stop updates.
     */
    public void detach() {
        cancelFrames();
        this.view.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
    }

    /**
     * Sets the duration in seconds and starts the frame loop.
     */
    public void setProgress(float progress) {
        if (this.progress == progress) {
            return;
        }

        this.progress = progress;
        // Seconds to milliseconds, so 2.5 gives 2500. Elapsed keeps its current value.
        this.duration = (long) (progress * 1000);
        startFrames();
    }

    /**
     * Updates the elapsed time manually.
     */
    public final void setElapsed(long elapsed) {
        this.elapsed = elapsed;
    }

    /**
     * Checks whether the timer is currently running.
     */
    public boolean isRunning() {
        // Zero duration means no duration has been set yet.
        return duration != 0 && elapsed < duration;
    }

    /**
     * Called when layout changes to handle visibility toggle and re-trigger frames if needed.
     */
    public final void updateVisibility() {
        final boolean nowVisible = view.isShown();
        // Only a change of visibility acts, so repeated layout passes do not post extra frames.
        if (shown == nowVisible) return;

        shown = nowVisible;

        if (!shown) {
            cancelFrames();
        } else if (isRunning()) {
            startFrames();
        }
    }

    /**
     * Starts the progression frame animation loop.
     */
    public void startFrames() {
        // With zero duration there is nothing to time, so no frame is posted.
        if (!view.isShown() || duration == 0) return;

        // A loop that is already running is replaced, so elapsed time never advances twice per
        // frame.
        cancelFrames();
        view.postDelayed(frameUpdater, 16L);
    }

    /**
     * Cancels the scheduled frame updates.
     */
    public void cancelFrames() {
        view.removeCallbacks(frameUpdater);
    }

    /**
     * Listener callback for progress reporting.
     */
    public interface ProgressListener {
        void onComplete();
        void onProgress(float progressValue, long elapsedTime, long totalDuration);
    }
}
