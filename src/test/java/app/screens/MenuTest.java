/*
 * Drives the menu through Robolectric: the loading screen, the age panel, level pages, the
 * piece-count and saved-game panels, settings and music. Tests seed the stored age (s5) before
 * GameHost builds the menu. They click views found by type, bitmap or text through GameHost, then
 * check the started intents, preferences, SlotStorage and MediaPlayer shadows. openBoard and back
 * are package-visible so that BoardTest opens and leaves boards the same way a player does.
 */
package app.screens;

import static com.galterio.myponypuzzle.GameHost.all;
import static com.galterio.myponypuzzle.GameHost.field;
import static com.galterio.myponypuzzle.GameHost.image;
import static com.galterio.myponypuzzle.GameHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import app.core.BitmapLoader;
import app.core.GameAssets;
import app.core.SlotStorage;
import app.puzzle.ui.AgeSlider;
import app.puzzle.ui.BitmapView;
import app.puzzle.ui.LevelTileView;
import app.puzzle.ui.PageIndicator;
import app.puzzle.ui.PuzzlePiece;
import app.puzzle.ui.StateImageView;
import app.puzzle.ui.ToggleView;
import app.screen.AgeGateView;
import app.screen.PieceCountView;
import app.screen.SavedGameView;
import app.screen.SettingsView;

import com.appodeal.ads.Appodeal;
import com.galterio.myponypuzzle.GameHost;
import com.galterio.myponypuzzle.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = GameHost.SCREEN)
public class MenuTest {

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private static View root(MainActivity activity) {
        // The window's decor view is the root searched for views.
        return activity.getWindow().getDecorView();
    }

    private static MainActivity menuWithAge(int age) {
        // s5 holds the age that the age panel stores; writing it first lets the menu start with
        // the age already known.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("s5", age).commit();
        return GameHost.menu();
    }

    private static String opened(MainActivity activity) {
        // Takes the next intent the activity started, so each call uses up one; the intent must be
        // a VIEW intent, and its data URI is returned.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /**
     * Opens the level's board with count pieces from the menu, as a player does.
     */
    static GameScreen openBoard(MainActivity activity, int level, int count) {
        View root = root(activity);
        // Levels are numbered from 1, while tiles are indexed from 0.
        all(root, LevelTileView.class).get(level - 1).performClick();
        PieceCountView panel = all(root, PieceCountView.class).get(0);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The button is found by the bitmap in the GameAssets field named after the count, so
        // count 6 picks pieceCount6Large.
        image(panel, (android.graphics.Bitmap) field(GameAssets.class, "pieceCount" + count + "Large")).performClick();
        // The board screen appears asynchronously, so the helper waits for it before returning it.
        GameHost.waitFor(() -> activity.getCurrentScreen() instanceof GameScreen);
        return (GameScreen) activity.getCurrentScreen();
    }

    static void back(MainActivity activity) {
        activity.onBackPressed();
        // Back from a board returns to level select; callers wait here before touching the menu
        // again.
        GameHost.waitFor(() -> activity.getCurrentScreen() instanceof LevelSelectScreen);
    }

    @Test
    public void startShowsPulsingLoadingScreenThenMenuWithAgePanel() {
        MainActivity activity = GameHost.start();
        // The window must be fullscreen from the start.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        GameHost.waitFor(() -> activity.getCurrentScreen() instanceof LoadingScreen);
        assertEquals(View.VISIBLE, text(root(activity), "Loading...").getVisibility());
        // The loading screen shows the small developer logo in its first BitmapView.
        assertEquals(GameAssets.devLogoSmall, field(all(root(activity), BitmapView.class).get(0), "image"));

        GameHost.waitFor(() -> activity.getCurrentScreen() instanceof LevelSelectScreen);
        // Level select holds 40 level tiles, and the age panel shows on start.
        assertEquals(40, all(root(activity), LevelTileView.class).size());
        assertEquals(View.VISIBLE, all(root(activity), AgeGateView.class).get(0).getVisibility());
    }

    @Test
    public void agePanelStoresDraggedAgeAndStartsChildDirectedAds() {
        // Clearing childDirected first makes the later TRUE prove that the panel set it.
        Appodeal.childDirected = null;
        MainActivity activity = GameHost.menu();
        AgeGateView gate = all(root(activity), AgeGateView.class).get(0);
        AgeSlider slider = all(gate, AgeSlider.class).get(0);
        assertEquals(1, slider.getSelectedAge());
        // Presses 2 pixels in from the left and bottom of the slider field, where the thumb sits
        // at age 1, and drags it to x 40.
        float y = slider.getFieldHeight() - 2;
        GameHost.touch(slider, MotionEvent.ACTION_DOWN, 2, y);
        GameHost.touch(slider, MotionEvent.ACTION_MOVE, 40, y);
        GameHost.touch(slider, MotionEvent.ACTION_UP, 40, y);
        int age = slider.getSelectedAge();
        // Any age above 1 and below 13 proves the drag moved the thumb.
        assertTrue(age > 1 && age < 13);
        // A press off the thumb drags nothing.
        GameHost.touch(slider, MotionEvent.ACTION_DOWN, slider.getFieldWidth() - 2, y);
        GameHost.touch(slider, MotionEvent.ACTION_MOVE, slider.getFieldWidth() - 12, y);
        GameHost.touch(slider, MotionEvent.ACTION_UP, slider.getFieldWidth() - 12, y);
        assertEquals(age, slider.getSelectedAge());

        // OK stores the age in s5, hides the panel and, for this age under 13, marks ads as
        // child-directed.
        image(gate, GameAssets.okButton).performClick();
        assertEquals(age, prefs.getInt("s5", -1));
        assertEquals(View.GONE, gate.getVisibility());
        assertEquals(Boolean.TRUE, Appodeal.childDirected);
    }

    @Test
    public void moreAppsShowsFromThirteenAndOpensDeveloperPage() {
        MainActivity child = menuWithAge(12);
        // At age 12, no TextView reads MORE APPS.
        assertTrue(all(root(child), View.class).stream().noneMatch(v -> v instanceof android.widget.TextView
                && "MORE APPS".contentEquals(((android.widget.TextView) v).getText())));
        Appodeal.childDirected = null;
        MainActivity activity = menuWithAge(13);
        // With age 13 already stored, the age panel stays hidden and ads start as not
        // child-directed.
        assertEquals(View.GONE, all(root(activity), AgeGateView.class).get(0).getVisibility());
        assertEquals(Boolean.FALSE, Appodeal.childDirected);
        text(root(activity), "MORE APPS");
        // The developer logo opens the developer's web page.
        image(root(activity), GameAssets.devLogo).performClick();
        assertEquals("https://www.appmaker.example", opened(activity));
    }

    @Test
    public void arrowsSlideOnePageWithinBoundsAndLockedLevelsSayLocked() {
        MainActivity activity = menuWithAge(20);
        List<LevelTileView> tiles = all(root(activity), LevelTileView.class);
        PageIndicator dots = all(root(activity), PageIndicator.class).get(0);
        List<ToggleView> arrows = all(root(activity), ToggleView.class);
        // The first tile's left margin is the reference for measuring page slides.
        int x0 = ((RelativeLayout.LayoutParams) tiles.get(0).getLayoutParams()).leftMargin;

        // Left on the first page does nothing; then ten clicks to the right stop on page 9, since
        // the arrows never pass the last page.
        arrows.get(0).performClick();
        for (int page = 1; page <= 10; page++) {
            arrows.get(1).performClick();
        }
        assertEquals(9, (int) field(dots, "selected"));
        // Tiles move left by one view width per page, so page 9 is 9 widths from the start.
        assertEquals(x0 - 9 * MainActivity.viewWidth, ((RelativeLayout.LayoutParams) tiles.get(0).getLayoutParams()).leftMargin);
        arrows.get(0).performClick();
        assertEquals(8, (int) field(dots, "selected"));
        assertEquals(x0 - 8 * MainActivity.viewWidth, ((RelativeLayout.LayoutParams) tiles.get(0).getLayoutParams()).leftMargin);

        // Level 9 is unlocked and level 10 locked; clicking a locked tile shows a dialog and no
        // piece-count panel.
        assertFalse(tiles.get(8).isLocked());
        tiles.get(9).performClick();
        assertEquals("Level locked!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(View.GONE, all(root(activity), PieceCountView.class).get(0).getVisibility());
    }

    @Test
    public void pieceCountSavesNewGameAndOpensBoardOfItsGrid() {
        MainActivity activity = menuWithAge(20);
        // Each row is piece count, columns and rows: 6 is 3 by 2, 24 is 6 by 4, 54 is 9 by 6 and
        // 96 is 12 by 8, one row for each of levels 1 to 4.
        int[][] grids = {{6, 3, 2}, {24, 6, 4}, {54, 9, 6}, {96, 12, 8}};
        for (int level = 1; level <= grids.length; level++) {
            int[] grid = grids[level - 1];
            GameScreen screen = openBoard(activity, level, grid[0]);
            // Opening a board saves a new game for the level with the chosen count.
            assertEquals(grid[0], SlotStorage.findSlot(level).getPieceCount());
            List<PuzzlePiece> pieces = all(root(activity), PuzzlePiece.class);
            assertEquals(grid[0], pieces.size());
            // Grid coordinates start at 0, so the highest x is the column count minus 1.
            assertEquals(grid[1] - 1, pieces.stream().mapToInt(PuzzlePiece::getGridX).max().getAsInt());
            assertEquals(grid[2] - 1, pieces.stream().mapToInt(PuzzlePiece::getGridY).max().getAsInt());
            assertEquals(level, screen.getLevel());
            back(activity);
        }
    }

    @Test
    public void savedLevelOffersContinueOrNewGame() {
        MainActivity activity = menuWithAge(20);
        openBoard(activity, 1, 6);
        // The data saved when the board opened, kept to check that continuing leaves it unchanged.
        String saved = SlotStorage.findSlot(1).getData();
        back(activity);

        // A level with a saved game opens the saved-game panel instead of the piece-count panel.
        all(root(activity), LevelTileView.class).get(0).performClick();
        SavedGameView panel = all(root(activity), SavedGameView.class).get(0);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, all(root(activity), PieceCountView.class).get(0).getVisibility());
        text(panel, "CONTINUE").performClick();
        GameHost.waitFor(() -> activity.getCurrentScreen() instanceof GameScreen);
        assertEquals(6, all(root(activity), PuzzlePiece.class).size());
        assertEquals(saved, SlotStorage.findSlot(1).getData());
        back(activity);

        all(root(activity), LevelTileView.class).get(0).performClick();
        panel = all(root(activity), SavedGameView.class).get(0);
        // NEW GAME swaps the saved-game panel for the piece-count panel.
        text(panel, "NEW GAME").performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, all(root(activity), PieceCountView.class).get(0).getVisibility());
    }

    @Test
    public void assetThatIsNoImageFailsToLoad() {
        // An ogg sound file is not an image, so decoding it throws IOException.
        assertThrows(IOException.class, () -> BitmapLoader.loadBitmap(
                RuntimeEnvironment.getApplication().getAssets(), "sounds", "pin.ogg", 100));
    }

    @Test
    public void musicLoadedWhileInTheBackgroundWaitsForResume() {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MainActivity activity = GameHost.start();
        // Pausing before the menu finishes loading keeps the music from starting.
        GameHost.controller.pause();
        GameHost.waitFor(() -> activity.getCurrentScreen() instanceof LevelSelectScreen);
        assertTrue(players.stream().noneMatch(MediaPlayer::isPlaying));
        // Resume starts the looping player that was created in the background.
        GameHost.controller.resume();
        assertTrue(players.stream().filter(MediaPlayer::isLooping).findFirst().get().isPlaying());
    }

    @Test
    public void settingsTogglesReachPlayerAndAreKept() {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MainActivity activity = menuWithAge(20);
        MediaPlayer music = players.stream().filter(MediaPlayer::isLooping).findFirst().get();
        assertTrue(music.isPlaying());

        image(root(activity), GameAssets.settingsButton).performClick();
        SettingsView settings = all(root(activity), SettingsView.class).get(0);
        assertEquals(View.VISIBLE, settings.getVisibility());
        List<StateImageView> toggles = all(settings, StateImageView.class);
        // Turning off the first two toggles stops the music, silences the pin sound and stores
        // false under s1 and s2.
        toggles.get(0).performClick();
        toggles.get(1).performClick();
        assertFalse(music.isPlaying());
        assertFalse(prefs.getBoolean("s1", true));
        assertFalse(prefs.getBoolean("s2", true));
        activity.getSoundPlayer().playPinSound();
        assertTrue(players.stream().noneMatch(MediaPlayer::isPlaying));
        // A new SettingsView reads the stored values, so all its toggles start off.
        for (StateImageView toggle : all(new SettingsView(activity), StateImageView.class)) {
            assertFalse(toggle.isEnabledState());
        }

        // Each link opens its page with a VIEW intent.
        text(settings, "Privacy Policy").performClick();
        assertEquals("https://www.appmaker.example/privacy-policy", opened(activity));
        text(settings, "Terms of Use").performClick();
        assertEquals("https://appmaker.example/terms-of-use.html", opened(activity));
        // OK hides the panel; once it is reopened, a click on the panel itself hides it too.
        image(settings, GameAssets.okButton).performClick();
        assertEquals(View.GONE, settings.getVisibility());
        image(root(activity), GameAssets.settingsButton).performClick();
        settings.performClick();
        assertEquals(View.GONE, settings.getVisibility());
    }
}
