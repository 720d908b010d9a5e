/*
 * Loads the game's images, sounds and saved games as an AsyncTask, moving from the UI thread to a
 * worker thread and back. onPreExecute loads the few images the loading screen draws and shows
 * that screen. doInBackground fills the static GameAssets fields, reads each level's saved game
 * into SlotStorage and builds the SoundPlayer. onPostExecute hands the sound player to the
 * activity, sets up ads and opens the menu. Any IOException is rethrown unchecked, so a missing
 * asset stops the app instead of leaving GameAssets half filled.
 */
package app.core;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import app.defaults.Defaults;
import app.screens.LoadingScreen;

import com.galterio.myponypuzzle.activity.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the loading screen, loads the assets, the sounds and the saved games off the UI thread,
 * then opens the menu.
 */
public class AssetLoadTask extends AsyncTask<Void, Void, SoundPlayer> {

    private static final String IMAGES = "images";
    private final MainActivity activity;

    public AssetLoadTask(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The loading screen shows the background, the small logo and the font, so they load first.
     */
    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so these three assets are ready when the
        // LoadingScreen is created at the end of this method.
        try {
            AssetManager assets = activity.getAssets();
            GameAssets.font = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
            // The background is scaled to the full view size, for example 1920 x 1080.
            GameAssets.background = BitmapLoader.loadScaledAsset(assets, IMAGES, "background.png",
                    MainActivity.viewWidth, MainActivity.viewHeight);
            GameAssets.devLogoSmall = BitmapLoader.loadBitmap(assets, IMAGES, "dev_logo.png", MainActivity.viewHeight / 4);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        activity.setCurrentScreen(new LoadingScreen(activity));
    }

    @Override
    protected SoundPlayer doInBackground(Void... params) {
        try {
            // loadImages must run before the loop, because the loop's bound comes from
            // levelPreviews, which loadImages sets to 9 entries.
            loadImages(activity.getAssets(), MainActivity.viewHeight);
            for (int level = 1; level <= GameAssets.levelPreviews.size(); level++) {
                // Fills SlotStorage's in-memory cache for levels 1 to 9, so later findSlot calls
                // need not read storage.
                SlotStorage.restoreSlot(activity, level);
            }
            // The SoundPlayer opens and prepares its media players from the assets here, on the
            // worker thread.
            return new SoundPlayer(activity);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onPostExecute(SoundPlayer soundPlayer) {
        activity.setSoundPlayer(soundPlayer);
        // Runs on the UI thread after all loading has finished.
        InterstitialManager.initAds(activity, Defaults.empty);
        // The age panel opens over the menu until an age is stored.
        activity.showMenu(PreferenceManager.getDefaultSharedPreferences(activity).getInt("s5", -1) == -1);
    }

    /**
     * Sizes follow the view height, so the layout looks the same on every screen.
     */
    private static void loadImages(AssetManager assets, int height) throws IOException {
        // Alpha 170 of 255 is black at about two thirds opacity.
        GameAssets.overlayColor = Color.argb(170, 0, 0, 0);
        GameAssets.devLogo = BitmapLoader.loadBitmap(assets, IMAGES, "dev_logo.png", height / 6);
        GameAssets.settingsButton = BitmapLoader.loadBitmap(assets, IMAGES, "settings.png", height / 8);
        GameAssets.arrowNext = BitmapLoader.loadBitmap(assets, IMAGES, "arrow.png", height / 7);
        // arrowPrevious is made by flipping the loaded arrowNext bitmap, not by loading a second
        // file.
        GameAssets.arrowPrevious = BitmapLoader.flipBitmap(GameAssets.arrowNext, true, false);
        GameAssets.pageSelected = BitmapLoader.loadBitmap(assets, IMAGES, "page_selected.png", height / 28);
        GameAssets.pageUnselected = BitmapLoader.loadBitmap(assets, IMAGES, "page_unselected.png", height / 28);

        // Level tiles are 36% of the view height; with a height of 1080 that gives (int) 388.8 =
        // 388.
        int previewHeight = (int) (height * 0.36f);
        List<Bitmap> previews = new ArrayList<>();
        for (int level = 1; level <= 9; level++) {
            previews.add(BitmapLoader.loadBitmap(assets, "levels", "level" + level + ".jpg", previewHeight));
        }
        GameAssets.levelPreviews = previews;
        GameAssets.lockedPreview = BitmapLoader.loadBitmap(assets, IMAGES, "locked.png", previewHeight);
        GameAssets.percentImage = BitmapLoader.loadBitmap(assets, IMAGES, "percent.png", height / 12);
        // Each piece-count image is loaded twice: at height / 12 (90 for 1080) and at height / 6
        // (180 for 1080).
        GameAssets.pieceCount6Small = BitmapLoader.loadBitmap(assets, IMAGES, "count6.png", height / 12);
        GameAssets.pieceCount24Small = BitmapLoader.loadBitmap(assets, IMAGES, "count24.png", height / 12);
        GameAssets.pieceCount54Small = BitmapLoader.loadBitmap(assets, IMAGES, "count54.png", height / 12);
        GameAssets.pieceCount96Small = BitmapLoader.loadBitmap(assets, IMAGES, "count96.png", height / 12);
        GameAssets.pieceCount6Large = BitmapLoader.loadBitmap(assets, IMAGES, "count6.png", height / 6);
        GameAssets.pieceCount24Large = BitmapLoader.loadBitmap(assets, IMAGES, "count24.png", height / 6);
        GameAssets.pieceCount54Large = BitmapLoader.loadBitmap(assets, IMAGES, "count54.png", height / 6);
        GameAssets.pieceCount96Large = BitmapLoader.loadBitmap(assets, IMAGES, "count96.png", height / 6);

        // The dialog is scaled to 1.1 x 0.8 of the view height; for a height of 1080 that is 1188
        // x 864.
        GameAssets.settingsDialogBackground = BitmapLoader.loadScaledAsset(assets, IMAGES, "dialog.png",
                (int) (height * 1.1f), (int) (height * 0.8f));
        GameAssets.settingsHeader = BitmapLoader.loadBitmap(assets, IMAGES, "settings_header.png", height / 7);
        GameAssets.piecesCountHeader = BitmapLoader.loadBitmap(assets, IMAGES, "pieces_header.png", height / 7);
        GameAssets.rateGameHeader = BitmapLoader.loadBitmap(assets, IMAGES, "rate_header.png", height / 7);
        GameAssets.okButton = BitmapLoader.loadBitmap(assets, IMAGES, "ok.png", height / 10);
        GameAssets.laterButton = BitmapLoader.loadBitmap(assets, IMAGES, "later.png", height / 10);
        GameAssets.submitButton = BitmapLoader.loadBitmap(assets, IMAGES, "submit.png", height / 10);
        GameAssets.musicOn = BitmapLoader.loadBitmap(assets, IMAGES, "music_on.png", height / 5);
        GameAssets.musicOff = BitmapLoader.loadBitmap(assets, IMAGES, "music_off.png", height / 5);
        GameAssets.soundOn = BitmapLoader.loadBitmap(assets, IMAGES, "sound_on.png", height / 5);
        GameAssets.soundOff = BitmapLoader.loadBitmap(assets, IMAGES, "sound_off.png", height / 5);
        GameAssets.starFull = BitmapLoader.loadBitmap(assets, IMAGES, "star_full.png", height / 9);
        GameAssets.starEmpty = BitmapLoader.loadBitmap(assets, IMAGES, "star_empty.png", height / 9);

        GameAssets.ageBubble = BitmapLoader.loadBitmap(assets, IMAGES, "age_bubble.png", height / 9);
        GameAssets.slider = BitmapLoader.loadBitmap(assets, IMAGES, "slider.png", height / 10);
        // Must come after settingsDialogBackground, whose width it takes 70% of; for a 1188-wide
        // dialog that is 831.
        GameAssets.sliderBackground = BitmapLoader.loadBitmapByWidth(assets, IMAGES, "slider_background.png",
                (int) (GameAssets.settingsDialogBackground.getWidth() * 0.7f));
        GameAssets.ponyImages = new Bitmap[3];
        for (int i = 0; i < GameAssets.ponyImages.length; i++) {
            // Files are named pony1.png to pony3.png, while the array index runs from 0 to 2.
            GameAssets.ponyImages[i] = BitmapLoader.loadBitmap(assets, IMAGES, "pony" + (i + 1) + ".png", height / 8);
        }
    }
}
