/*
 * Static helpers that let Robolectric tests run MainActivity. `start` gives every media player
 * fixed info, sets the activity up and keeps its controller in `controller`, which the next
 * `start` replaces. `menu` and other callers then use `waitFor`, which steps the main looper in 5
 * ms ticks with real sleeps between them. That lets background threads post work while the looper
 * runs it. Once a screen is reached, `all`, `image` and `text` search the view tree, `touch` sends
 * input, `field` reads private state by reflection, and `screenshot` saves what is drawn.
 */
package com.galterio.myponypuzzle;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.screens.LevelSelectScreen;

import com.galterio.myponypuzzle.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a run: a screen for MainActivity, media for its players, time for its
 * looper and background tasks, and pictures of what it shows.
 */
public final class GameHost {

    /**
     * These are Robolectric resource qualifiers: a 1280×720 dp landscape screen at mdpi, where one
     * dp is one pixel.
     */
    public static final String SCREEN = "w1280dp-h720dp-land-mdpi";

    private GameHost() {
    }

    /**
     * The last activity started, for its lifecycle.
     */
    public static ActivityController<MainActivity> controller;

    public static MainActivity start() {
        // Every source reports a duration of 2000 ms and no preparation delay. This is set before
        // setup, since the activity can create players while it is set up.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // `setup()` takes the activity through create, start and resume, and makes it visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    public static MainActivity menu() {
        MainActivity activity = start();
        waitFor(() -> activity.getCurrentScreen() instanceof LevelSelectScreen);
        return activity;
    }

    /**
     * Runs the main looper, its clock keeping pace, until the condition holds; background tasks
     * post to it meanwhile.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The 20 s limit counts wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Advances the looper clock 5 ms and runs whatever falls due. The sleep that follows
            // gives real threads time to post more work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs tasks that are already due without moving the clock, so work posted alongside the
        // change that met the condition also runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void screenshot(MainActivity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. Drawing produces real pixels only under
        // native graphics mode, which StartApp sets.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the JVM's working directory.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Depth-first and pre-order: the view itself comes before its children, and children come in
     * index order. Subclasses of `type` match too.
     */
    public static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    public static ImageView image(View root, Bitmap bitmap) {
        for (ImageView view : all(root, ImageView.class)) {
            // Compares bitmap identity rather than pixels, so only the very instance passed in
            // matches.
            if (view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() == bitmap) {
                return view;
            }
        }
        throw new AssertionError("no image");
    }

    public static TextView text(View root, String text) {
        for (TextView view : all(root, TextView.class)) {
            // `contentEquals` compares characters, so styled CharSequence text matches its plain
            // string.
            if (text.contentEquals(view.getText())) {
                return view;
            }
        }
        throw new AssertionError("no text " + text);
    }

    /**
     * Reads a field the game keeps to itself; target is the object, or the class for a static one.
     */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object target, String name) {
        try {
            // `getDeclaredField` looks only at this exact class, so an inherited field ends in
            // AssertionError.
            Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(target instanceof Class ? null : target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, with meta state 0. The event is recycled because
        // dispatch handles it synchronously.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
