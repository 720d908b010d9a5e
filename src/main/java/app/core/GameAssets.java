package app.core;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import java.util.List;

/**
 * Every image and the font of the game, loaded once by AssetLoadTask at the sizes the screen
 * needs.
 */
public class GameAssets {
    public static Bitmap ageBubble;
    public static Bitmap arrowNext;
    public static Bitmap arrowPrevious;
    public static Bitmap background;
    public static Bitmap devLogo;
    public static Bitmap devLogoSmall;
    public static Typeface font;
    public static Bitmap laterButton;
    /** Shown on the tiles of locked levels. */
    public static Bitmap lockedPreview;
    /** Previews of levels 1 to 9, at index level - 1. */
    public static List<Bitmap> levelPreviews;
    public static Bitmap musicOff;
    public static Bitmap musicOn;
    public static Bitmap okButton;
    /** Dims the screen behind dialogs. */
    public static int overlayColor;
    public static Bitmap pageSelected;
    public static Bitmap pageUnselected;
    public static Bitmap percentImage;
    public static Bitmap pieceCount6Large;
    public static Bitmap pieceCount24Large;
    public static Bitmap pieceCount54Large;
    public static Bitmap pieceCount96Large;
    public static Bitmap pieceCount6Small;
    public static Bitmap pieceCount24Small;
    public static Bitmap pieceCount54Small;
    public static Bitmap pieceCount96Small;
    public static Bitmap piecesCountHeader;
    public static Bitmap rateGameHeader;
    public static Bitmap settingsButton;
    public static Bitmap settingsDialogBackground;
    public static Bitmap settingsHeader;
    public static Bitmap slider;
    public static Bitmap sliderBackground;
    /** The ponies that fall when a puzzle is finished. */
    public static Bitmap[] ponyImages;
    public static Bitmap soundOff;
    public static Bitmap soundOn;
    public static Bitmap starEmpty;
    public static Bitmap starFull;
    public static Bitmap submitButton;
}
