/*
 * Tests the progress views that ProgressViewFactory creates from a style name, and
 * ViewProgressTracker driving them over main-looper time. `make` builds a fresh factory for each
 * view, so `factory` always feeds the last view made.
 */
package widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import app.progress.ProgressViewFactory;
import app.progress.ViewProgressTracker;
import com.explorestack.iab.utils.IabElementStyle;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressViewTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private ProgressViewFactory factory;

    private View make(String name, float progress, int current, int total) {
        factory = new ProgressViewFactory(v -> { });
        View view = factory.create(activity, name == null ? null : new IabElementStyle(name));
        // `performClick` returns true only when a click listener is attached.
        assertTrue(view.performClick());
        factory.updateProgress(progress, current, total);
        return view;
    }

    private String text(String name, int current, int total) {
        return ((TextProgressView) make(name, 0, current, total)).getText().toString();
    }

    @Test
    public void eachStyleForwardAndReverse() {
        assertEquals("12", text("text", 12, 30));
        // The reverse style shows total minus current, here 30 − 12 = 18.
        assertEquals("18", text("text-reverse", 12, 30));
        // At 30 of 30 the text shows "1", not 0.
        assertEquals("1", text("text-reverse", 30, 30));
        // A total of 0 gives empty text.
        assertEquals("", text("text", 12, 0));
        CircularProgressView circular = (CircularProgressView) make("circular", 25, 12, 30);
        // The forward circular view reports 100 − 25 = 75 and shows the current value of 12.
        assertEquals(75, circular.progress, 0);
        assertEquals(12, circular.value);
        circular = (CircularProgressView) make("circular-reverse", 25, 12, 30);
        assertEquals(25, circular.progress, 0);
        assertEquals(18, circular.value);
        assertEquals(0, ((CircularProgressView) make("circular-reverse", 25, 12, 0)).value);
        assertEquals(25, ((LinearProgressView) make("linear", 25, 12, 30)).progress, 0);
        assertEquals(75, ((LinearProgressView) make("linear-reverse", 25, 12, 30)).progress, 0);
        // A null style gives a linear view whose progress stays 0 after the update of 25.
        assertEquals(0, ((LinearProgressView) make(null, 25, 12, 30)).progress, 0);
    }

    @Test
    public void trackerFeedsShownView() {
        LinearProgressView view = (LinearProgressView) make("linear", 0, 0, 0);
        activity.setContentView(view);
        float[] seen = new float[2];
        ViewProgressTracker tracker = new ViewProgressTracker(view, new ViewProgressTracker.ProgressListener() {
            public void onComplete() {
                seen[1]++;
            }

            public void onProgress(float progress, long elapsed, long total) {
                factory.updateProgress(progress, (int) elapsed / 1000, (int) total / 1000);
                if (elapsed == 496) seen[0] = view.progress;
            }
        });
        // The tracker is set to 1, and the numbers below match a 1000 ms run. At 496 ms elapsed,
        // the listener's update gives 496 / 1000 × 100 = 49.6.
        tracker.setProgress(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(49.6f, seen[0], 1e-3);
        assertEquals(100, view.progress, 0);
        assertEquals(1, seen[1], 0);
    }

    @Test
    public void newDurationWhileRunningKeepsOneFrameLoop() {
        View view = make("linear", 0, 0, 0);
        activity.setContentView(view);
        ViewProgressTracker tracker = new ViewProgressTracker(view, new ViewProgressTracker.ProgressListener() {
            public void onComplete() {
            }

            public void onProgress(float progress, long elapsed, long total) {
            }
        });
        tracker.setProgress(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        tracker.setProgress(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // After two 400 ms steps, elapsed must be within one 16 ms frame of 800. A restarted count
        // would read about 400, and a second loop would push it past 800.
        assertEquals(800, tracker.elapsed, 16);
    }
}
