/*
 * Checks InterstitialManager's two entry points against the timings in AdTimings and the loaded
 * flag of Appodeal, reading each result from a callback that appends to a list. Before each test,
 * the private static firstLaunch flag is reset by reflection so the first-launch path runs again.
 * The startup interval is also cut to 400 ms so waits stay short. Afterwards the static timings
 * and the loaded flag are put back, because they outlive the test.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.puzzle.ui.BooleanCallback;

import com.appodeal.ads.Appodeal;
import com.galterio.myponypuzzle.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
    /**
     * A copy-on-write list, so values the callback adds from any thread are visible to the
     * assertions.
     */
    private final List<Boolean> results = new CopyOnWriteArrayList<>();
    private final BooleanCallback callback = results::add;

    /**
     * Each test starts as a fresh launch, with a startup interval short enough to wait for.
     */
    @Before
    public void freshLaunch() throws ReflectiveOperationException {
        Field firstLaunch = InterstitialManager.class.getDeclaredField("firstLaunch");
        firstLaunch.setAccessible(true);
        // The field is static, so the instance argument is null.
        firstLaunch.set(null, true);
        AdTimings.startupIntervalMs = 400;
        Appodeal.setLoaded(true);
    }

    @After
    public void restore() {
        AdTimings.startupIntervalMs = 120000;
        AdTimings.sessionThresholdMs = 360000;
        Appodeal.setLoaded(false);
    }

    @Test
    public void firstCallNeverShowsAndLaterCallsShowOnlyWhenDueAndLoaded() throws InterruptedException {
        // The first call after a fresh launch reports false even though an ad is loaded.
        InterstitialManager.showInterstitialIfDue(activity, callback);
        assertEquals(List.of(false), results);
        // The ad is still loaded, which shows that nothing was shown.
        assertTrue(Appodeal.isLoaded(3));
        // The first ad is due half an interval after the first call.
        InterstitialManager.showInterstitialIfDue(activity, callback);
        assertEquals(List.of(false, false), results);
        assertTrue(Appodeal.isLoaded(3));

        // 250 ms is more than half of the 400 ms interval, so the ad is now due and the loaded one
        // is shown.
        Thread.sleep(250);
        InterstitialManager.showInterstitialIfDue(activity, callback);
        assertFalse(Appodeal.isLoaded(3));
        assertTrue(results.contains(true));

        results.clear();
        // 450 ms passes a whole 400 ms interval, yet no ad is loaded after the show, so the call
        // reports false.
        Thread.sleep(450);
        InterstitialManager.showInterstitialIfDue(activity, callback);
        assertEquals(List.of(false), results);
    }

    @Test
    public void activeTimeThresholdGatesTheSessionInterstitial() {
        InterstitialManager.showInterstitialIfActive(activity, callback);
        assertEquals(List.of(false), results);
        assertTrue(Appodeal.isLoaded(3));

        // A zero threshold counts any active time as enough, so the loaded ad is shown.
        AdTimings.sessionThresholdMs = 0;
        InterstitialManager.showInterstitialIfActive(activity, callback);
        assertFalse(Appodeal.isLoaded(3));
        assertTrue(results.contains(true));
    }
}
