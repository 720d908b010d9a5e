/*
 * Plays level one on a 6-piece board inside Robolectric with native graphics. PuzzleBoardView is
 * driven through GameHost's helpers, which find views by type, read private fields by name and
 * send touch events. openLevelOne opens the board from the menu through MenuTest.openBoard. Most
 * tests then move pieces with drag or pin, which idle the main looper afterwards so posted work
 * finishes before the assertions. The tests cover column scrolling, snapping and pinning, saving
 * and restoring progress, the completion count and rating dialog, music and sounds, and the back
 * button.
 */
package app.screens;

import static com.galterio.myponypuzzle.GameHost.all;
import static com.galterio.myponypuzzle.GameHost.field;
import static com.galterio.myponypuzzle.GameHost.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import app.core.GameAssets;
import app.model.BoardSlot;
import app.model.PieceGeometry;
import app.puzzle.ui.ClickListener;
import app.puzzle.ui.LevelTileView;
import app.puzzle.ui.PuzzleBoardView;
import app.puzzle.ui.PuzzlePiece;
import app.puzzle.ui.StateImageView;
import app.screen.RatingView;
import app.screen.SavedGameView;
import app.screen.SettingsView;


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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = GameHost.SCREEN)
public class BoardTest {

    /**
     * Default preferences of the test application, which the activity also reads, so tests can
     * seed and check stored values.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private MainActivity activity;
    private PuzzleBoardView board;

    private void openLevelOne() {
        // An age is stored before the menu is built, as MenuTest.menuWithAge does.
        prefs.edit().putInt("s5", 20).commit();
        activity = GameHost.menu();
        MenuTest.openBoard(activity, 1, 6);
        // The first PuzzleBoardView in the window is the board that every helper below acts on.
        board = all(activity.getWindow().getDecorView(), PuzzleBoardView.class).get(0);
        settle();
    }

    private static void settle() {
        // Runs main-looper tasks due within the next 50 ms of virtual time, without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private List<PuzzlePiece> column() {
        // The board's placedPieces field, read by reflection, is what these tests call the column.
        return field(board, "placedPieces");
    }

    private Rect slotOf(PuzzlePiece piece) {
        // Pieces and slots are matched by grid coordinates; a piece with no matching slot fails
        // the test with an AssertionError.
        for (BoardSlot slot : GameHost.<List<BoardSlot>>field(board, "slots")) {
            if (slot.getGridX() == piece.getGridX() && slot.getGridY() == piece.getGridY()) {
                return slot.getBounds();
            }
        }
        throw new AssertionError();
    }

    /**
     * Presses the piece, pulls it out of the column when it is in it, and lets it go with its
     * centre at x, y.
     */
    private void drag(PuzzlePiece piece, int x, int y) {
        Rect hit = new Rect();
        // The press lands on the centre of the piece's hit rectangle, so the board picks up this
        // piece.
        piece.getHitRect(hit);
        float fx = hit.centerX(), fy = hit.centerY();
        touch(board, MotionEvent.ACTION_DOWN, fx, fy);
        // A column piece is first pulled 60 and then 400 more pixels to the left, out of the
        // column and onto the board.
        if (column().contains(piece)) {
            touch(board, MotionEvent.ACTION_MOVE, fx -= 60, fy);
            touch(board, MotionEvent.ACTION_MOVE, fx -= 400, fy);
        }
        // The remaining offset moves the piece's centre, read after the pull, onto x, y: a centre
        // at 500 with x at 300 moves the finger by -200.
        fx += x - (piece.getMarginLeft() + piece.getScaledWidth() / 2);
        fy += y - (piece.getMarginTop() + piece.getScaledHeight() / 2);
        touch(board, MotionEvent.ACTION_MOVE, fx, fy);
        touch(board, MotionEvent.ACTION_UP, fx, fy);
        settle();
    }

    private void pin(PuzzlePiece piece) {
        // Dropping on the centre of the piece's own slot pins it.
        drag(piece, slotOf(piece).centerX(), slotOf(piece).centerY());
    }

    private boolean isStacked(List<PuzzlePiece> column) {
        int gap = field(board, "pieceGap");
        // Each piece must start exactly one gap below the previous piece's scaled bottom; lists of
        // zero or one piece count as stacked.
        for (int i = 1; i < column.size(); i++) {
            PuzzlePiece a = column.get(i - 1);
            if (column.get(i).getMarginTop() != a.getMarginTop() + a.getScaledHeight() + gap) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void columnScrollsWithinItsLimits() {
        openLevelOne();
        List<PuzzlePiece> column = column();
        int gap = field(board, "pieceGap");
        Rect panel = field(board, "boardRect");
        PuzzlePiece first = column.get(0), last = column.get(column.size() - 1);
        // The last piece ends below the panel, so the column is taller than the view and has room
        // to scroll.
        assertTrue(last.getMarginTop() + last.getScaledHeight() > panel.height());

        touch(board, MotionEvent.ACTION_DOWN, panel.centerX(), 300);
        // Dragging down by 100 leaves the first piece at the gap, the top limit.
        touch(board, MotionEvent.ACTION_MOVE, panel.centerX(), 400);
        assertEquals(gap, first.getMarginTop());
        touch(board, MotionEvent.ACTION_MOVE, panel.centerX(), 395);
        // Moving up 5 moves the column 5 at once, so the downward overshoot was dropped, not
        // stored.
        assertEquals(gap - 5, first.getMarginTop());
        // A huge upward drag stops at the bottom limit, where the last piece ends one gap above
        // the panel's bottom.
        touch(board, MotionEvent.ACTION_MOVE, panel.centerX(), -5000);
        touch(board, MotionEvent.ACTION_UP, panel.centerX(), -5000);
        assertEquals(panel.height() - gap - last.getScaledHeight(), last.getMarginTop());
        assertTrue(isStacked(column));
    }

    @Test
    public void piecesPullOutSnapToSlotsPinInTheirOwnAndGoBackIntoTheColumn() {
        openLevelOne();
        PieceGeometry geometry = field(board, "pieceGeometry");
        PuzzlePiece own = column().get(0);
        pin(own);
        assertTrue(own.isPinned());
        assertFalse(column().contains(own));
        // On the board a piece is drawn at 1.1 times its image width, truncated to an int.
        assertEquals((int) (own.getImage().getWidth() * 1.1f), own.getScaledWidth());
        // The image starts left of the slot by the left side's extension, so the body lines up
        // with the slot.
        assertEquals(slotOf(own).left - (int) geometry.extension(own.getLeftSide()), own.getMarginLeft());
        int left = own.getMarginLeft();
        // A pinned piece ignores drags and keeps its place.
        drag(own, 100, 100);
        assertEquals(left, own.getMarginLeft());

        PuzzlePiece stray = column().get(0);
        Rect wrong = slotOf(own);
        // Dropped 5 pixels off a slot that is not its own, the piece snaps to that slot with its
        // top raised by its top extension, but it is not pinned.
        drag(stray, wrong.centerX() + 5, wrong.centerY() + 5);
        assertFalse(stray.isPinned());
        assertEquals(wrong.top - (int) geometry.extension(stray.getTopSide()), stray.getMarginTop());

        List<PuzzlePiece> column = column();
        // Dropping halfway between the centres of column pieces 1 and 2 inserts the piece at index
        // 2.
        int between = (column.get(1).getPieceCenterY() + column.get(2).getPieceCenterY()) / 2;
        drag(stray, GameHost.<Rect>field(board, "boardRect").centerX(), between);
        assertSame(stray, column.get(2));
        assertFalse(stray.isOnBoard());
        // Back in the column, the piece takes the column's scale again and the stack stays
        // gap-spaced.
        assertEquals((float) field(board, "pieceScale"), (float) field(stray, "scale"), 0f);
        assertTrue(isStacked(column));
    }

    @Test
    public void progressIsSavedAtReleaseAndRestoredOnReopenAndAfterRestart() {
        openLevelOne();
        PuzzlePiece own = column().get(0);
        pin(own);
        // The piece is one whose own slot does not contain 300, 400, so the drop there cannot pin
        // it.
        PuzzlePiece loose = column().stream().filter(p -> !slotOf(p).contains(300, 400)).findFirst().get();
        drag(loose, 300, 400);
        // Column order, positions and side shapes are kept as strings to compare after reopening.
        String order = column().toString();
        String pinnedAt = own + "@" + own.getMarginLeft() + "," + own.getMarginTop();
        String looseAt = loose + "@" + loose.getMarginLeft() + "," + loose.getMarginTop();
        String shapes = shapes();
        MenuTest.back(activity);
        // Run 0 reopens the level in the same activity; run 1 builds a new menu activity, as after
        // a restart.
        for (int run = 0; run < 2; run++) {
            if (run == 1) {
                activity = GameHost.menu();
            }
            View root = activity.getWindow().getDecorView();
            LevelTileView tile = all(root, LevelTileView.class).get(0);
            assertSame(GameAssets.pieceCount6Small, field(tile, "badgeBitmap"));
            // One of six pieces pinned is 16.67 percent, shown truncated as 16%.
            assertEquals("16%", field(tile, "percentText"));
            tile.performClick();
            // CONTINUE resumes the saved game instead of starting a new one.
            GameHost.text(all(root, SavedGameView.class).get(0), "CONTINUE").performClick();
            GameHost.waitFor(() -> activity.getCurrentScreen() instanceof GameScreen);
            board = all(activity.getWindow().getDecorView(), PuzzleBoardView.class).get(0);
            assertEquals(order, column().toString());
            assertEquals(shapes, shapes());
            List<String> pulled = new ArrayList<>();
            for (PuzzlePiece p : GameHost.<List<PuzzlePiece>>field(board, "pulledPieces")) {
                pulled.add(p + "@" + p.getMarginLeft() + "," + p.getMarginTop() + (p.isPinned() ? " pinned" : ""));
            }
            // The pulled pieces come back in the saved order with the same margins, and only the
            // pinned one is pinned.
            assertEquals(List.of(pinnedAt + " pinned", looseAt), pulled);
            MenuTest.back(activity);
        }
    }

    /**
     * Every piece's sides, in grid order.
     */
    private String shapes() {
        // Sorting the strings makes the result independent of the order in which the views are
        // found.
        List<String> shapes = new ArrayList<>();
        for (PuzzlePiece p : all(board, PuzzlePiece.class)) {
            shapes.add(p + " " + p.getLeftSide() + p.getTopSide() + p.getRightSide() + p.getBottomSide());
        }
        Collections.sort(shapes);
        return shapes.toString();
    }

    @Test
    public void finishingCountsCompletionDropsPoniesThenOpensRateDialogAtThreshold() {
        // s7 is seeded with 2, so finishing the level raises it to 3.
        prefs.edit().putInt("s7", 2).commit();
        openLevelOne();
        RatingView rating = all(board, RatingView.class).get(0);
        while (!column().isEmpty()) {
            pin(column().get(0));
        }
        assertEquals(3, prefs.getInt("s7", 0));
        // Right after the last pin the controller is still running and the rating view is hidden;
        // the view appears only later, which waitFor waits for.
        assertTrue(field(field(board, "controller"), "running"));
        assertEquals(View.GONE, rating.getVisibility());
        GameHost.waitFor(() -> rating.getVisibility() == View.VISIBLE);
        // Once the rating view opens, s8 holds 6 and s7 is back at 0.
        assertEquals(6, prefs.getInt("s8", 3));
        assertEquals(0, prefs.getInt("s7", -1));
    }

    @Test
    public void rateDialogLightsStarsAsPrefixAndSubmitFollowsTheRating() {
        openLevelOne();
        RatingView rating = all(board, RatingView.class).get(0);
        // The listener is called directly with a null view, which opens the dialog without
        // finishing a level.
        GameHost.<ClickListener>field(board, "rateAppListener").onClick(null);
        assertEquals(View.VISIBLE, rating.getVisibility());
        // The prompt reads on the dialog, and so do the white links of the settings dialog.
        android.graphics.Bitmap dialog = GameAssets.settingsDialogBackground;
        // The colour at the centre of the settings dialog background is taken as the colour behind
        // the text.
        int background = dialog.getPixel(dialog.getWidth() / 2, dialog.getHeight() / 2);
        // The background must reach a contrast ratio of at least 3 with both the prompt colour and
        // white.
        assertTrue(contrast(background, GameHost.text(rating, "Do you love My Pony Puzzle?").getCurrentTextColor()) >= 3);
        assertTrue(contrast(background, Color.WHITE) >= 3);
        List<StateImageView> stars = all(rating, StateImageView.class);
        View submit = GameHost.image(rating, GameAssets.submitButton);
        // Submitting with no star lit shows a prompt instead of closing.
        submit.performClick();
        assertEquals("Choose number of stars!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Clicking the fifth and then the fourth star leaves the first four lit: a click lights
        // every star up to the clicked one and clears those after it.
        stars.get(4).performClick();
        stars.get(3).performClick();
        assertEquals("[true, true, true, true, false]", lit(stars));
        // Four stars open the store listing through a started activity and close the dialog;
        // idling lets the posted work run first.
        submit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, rating.getVisibility());
        assertEquals("market://details?id=com.galterio.myponypuzzle", shadowOf(activity).getNextStartedActivity().getDataString());

        rating.setVisibility(View.VISIBLE);
        stars.get(2).performClick();
        assertEquals("[true, true, true, false, false]", lit(stars));
        // Three stars show a thank-you message instead of the store page and close the dialog.
        submit.performClick();
        assertEquals("Thanks for sharing your feedback!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(View.GONE, rating.getVisibility());

        rating.setVisibility(View.VISIBLE);
        GameHost.image(rating, GameAssets.laterButton).performClick();
        assertEquals(View.GONE, rating.getVisibility());
        rating.setVisibility(View.VISIBLE);
        // A click on the rating view itself also closes it.
        rating.performClick();
        assertEquals(View.GONE, rating.getVisibility());
    }

    private static double contrast(int first, int second) {
        double a = luminance(first), b = luminance(second);
        // The contrast ratio is the lighter luminance plus 0.05 over the darker plus 0.05, so
        // white on black gives 1.05 / 0.05 = 21 and equal colours give 1.
        return (Math.max(a, b) + 0.05) / (Math.min(a, b) + 0.05);
    }

    private static double luminance(int color) {
        double[] weights = {0.2126, 0.7152, 0.0722};
        int[] channels = {Color.red(color), Color.green(color), Color.blue(color)};
        double luminance = 0;
        for (int i = 0; i < 3; i++) {
            double c = channels[i] / 255.0;
            // Each sRGB channel is linearised, up to 0.03928 by dividing by 12.92 and above that
            // by the 2.4 power curve, and then weighted; white gives 0.2126 + 0.7152 + 0.0722 = 1.
            luminance += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return luminance;
    }

    private static String lit(List<StateImageView> stars) {
        List<Boolean> states = new ArrayList<>();
        for (StateImageView star : stars) {
            // isEnabledState tells whether the star is lit.
            states.add(star.isEnabledState());
        }
        return states.toString();
    }

    @Test
    public void musicFollowsTheActivityAndPiecesSound() {
        List<MediaPlayer> players = new ArrayList<>();
        // The create listener collects every MediaPlayer the app makes, so the looping one can be
        // picked out as the music.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        openLevelOne();
        MediaPlayer music = players.stream().filter(MediaPlayer::isLooping).findFirst().get();
        assertTrue(music.isPlaying());
        GameHost.controller.pause();
        assertFalse(music.isPlaying());
        GameHost.controller.resume();
        assertTrue(music.isPlaying());

        // Before any pin only the music plays; a pin starts one more player for the pin sound.
        assertEquals(1, players.stream().filter(MediaPlayer::isPlaying).count());
        pin(column().get(0));
        assertEquals(2, players.stream().filter(MediaPlayer::isPlaying).count());

        // Pausing, stopping and destroying the activity must release every player, leaving each in
        // the END state.
        GameHost.controller.pause().stop().destroy();
        for (MediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    @Test
    public void backClosesAnOpenPanelFirstAndOtherwiseEndsTheApp() {
        prefs.edit().putInt("s5", 20).commit();
        activity = GameHost.menu();
        GameHost.image(activity.getWindow().getDecorView(), GameAssets.settingsButton).performClick();
        SettingsView settings = all(activity.getWindow().getDecorView(), SettingsView.class).get(0);
        // With the settings panel open, back only hides it and the activity keeps running.
        activity.onBackPressed();
        assertEquals(View.GONE, settings.getVisibility());
        assertFalse(activity.isFinishing());
        assertEndsApp(activity);

        // Back on the loading screen also ends the app.
        MainActivity loading = GameHost.start();
        GameHost.waitFor(() -> loading.getCurrentScreen() instanceof LoadingScreen);
        assertEndsApp(loading);
    }

    /**
     * Back finishes the activity and exits; the exit is refused, so that the tests go on.
     */
    @SuppressWarnings("removal")
    private static void assertEndsApp(MainActivity activity) {
        SecurityManager previous = System.getSecurityManager();
        // checkExit turns System.exit into an exception that carries the status, and the empty
        // checkPermission allows everything else, including putting the previous manager back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        });
        try {
            activity.onBackPressed();
            // Reaching this line means back returned without calling System.exit.
            throw new AssertionError("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The previous manager is restored whether or not the exit came, so later tests run
            // normally.
            System.setSecurityManager(previous);
        }
        assertTrue(activity.isFinishing());
    }
}
