/*
 * Builds the level-selection screen. buildLayout lays out 40 level tiles, four per page in a 2×2
 * grid, across 10 pages placed one view width apart. It then adds a settings button, an optional
 * more-apps logo, paging arrows that slide every tile, a page indicator and four hidden panels.
 * Tile clicks send unlocked levels to the piece-count or saved-game panel and show a message for
 * locked ones. The panel fields are set only in buildLayout, so the public panel methods depend on
 * it having run first.
 */
package app.screens;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.GameAssets;
import app.core.LayoutHelper;
import app.core.SlotStorage;
import app.core.StoreLauncher;
import app.puzzle.ui.ClickListener;
import app.puzzle.ui.LevelTileView;
import app.puzzle.ui.PageIndicator;
import app.puzzle.ui.PageListener;
import app.puzzle.ui.ToggleView;
import app.screen.AgeGateView;
import app.screen.PieceCountView;
import app.screen.SavedGameView;
import app.screen.SettingsView;
import app.styles.Styles;

import com.galterio.myponypuzzle.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class LevelSelectScreen extends BaseScreen {


    /**
     * Holds every tile from all pages in level order; the arrow handlers go through it to slide
     * the whole strip at once.
     */
    private List<LevelTileView> levelButtons = new ArrayList<LevelTileView>();
    private int pageCount;
    private PageIndicator pageIndicator;
    /**
     * Index of the page in view, kept between 0 and pageCount - 1 by the arrow guards and passed
     * to the indicator on each change.
     */
    private int page = 0;
    private SettingsView settingsPanel;
    private PieceCountView pieceCountPanel;
    private SavedGameView savedGamePanel;
    private AgeGateView ageGatePanel;
    int offset = 0;

    public LevelSelectScreen(MainActivity activity) {
        super(activity);
    }


    private void addMoreAppsButton(RelativeLayout layout) {
        ImageView button = new ImageView(getActivity());
        button.setImageBitmap(GameAssets.devLogo);
        // Uses the settings button's x formula, so this logo lines up under the settings button.
        int x = (int) (MainActivity.viewWidth - GameAssets.settingsButton.getWidth() * 1.3F);
        // A bottom margin of 0.3 settings-button widths mirrors the top margin the settings button
        // uses.
        int y = (int) (MainActivity.viewHeight - GameAssets.devLogo.getHeight() - GameAssets.settingsButton
                .getWidth() * 0.3F);
        LayoutHelper.place(button, GameAssets.devLogo.getWidth(), GameAssets.devLogo.getHeight(), x, y);
        layout.addView(button);
        LayoutHelper.attachClick(getActivity(), button, Styles.buttonStyle, new ClickListener() {
            public void onClick(View v) {
                StoreLauncher.openDeveloperPage(getActivity());
            }
        });
        TextView labelView = new TextView(getActivity());
        layout.addView(labelView);
        // With a 720 px view height this is 18 px text; the label is placed viewHeight / 25 px (28
        // px here) above the logo.
        int textSize = MainActivity.viewHeight / 38;
        labelView.setTypeface(GameAssets.font);
        labelView.setTextColor(Color.WHITE);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        labelView.setText("MORE APPS");
        // textSize * 5.4 approximates the label width, centring it over the logo.
        LayoutHelper.placeText(labelView, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT,
                (int) (x - (textSize * 5.4F - GameAssets.devLogo.getWidth()) / 2.0F),
                y - MainActivity.viewHeight / 25);
    }

    /**
     * Each panel is created hidden and is revealed later through setVisibility or showLevel.
     */
    private void addPanels(RelativeLayout layout) {
        settingsPanel = new SettingsView(getActivity());
        settingsPanel.setVisibility(View.GONE);
        layout.addView(settingsPanel);

        pieceCountPanel = new PieceCountView(getActivity());
        pieceCountPanel.setVisibility(View.GONE);
        layout.addView(pieceCountPanel);
        savedGamePanel = new SavedGameView(getActivity());
        savedGamePanel.setVisibility(View.GONE);
        layout.addView(savedGamePanel);

        ageGatePanel = new AgeGateView(getActivity());
        ageGatePanel.setVisibility(View.GONE);
        layout.addView(ageGatePanel);

    }

    private void addPageIndicator(RelativeLayout layout) {
        // The anonymous listener overrides nothing; the arrow handlers keep the indicator in step
        // through selectIndex. pageCount must already be set when this runs.
        pageIndicator = new PageIndicator(getActivity(), pageCount, 0, new PageListener() {

        });

        // Centred horizontally and flush with the bottom edge of the view.
        int x = (MainActivity.viewWidth - pageIndicator.getFieldWidth()) / 2;

        int y = MainActivity.viewHeight - pageIndicator.getFieldHeight();
        layout.addView(pageIndicator);

        LayoutHelper.place(pageIndicator, pageIndicator.getFieldWidth(), pageIndicator.getFieldHeight(), x, y);
    }

    private void addSettingsButton(RelativeLayout layout) {
        ImageView button = new ImageView(getActivity());
        button.setImageBitmap(GameAssets.settingsButton);
        // Keeps a margin of 0.3 button widths from the top and right edges; for a 100 px button in
        // a 1280 px view, x = 1150 and y = 30.
        int x = (int) (MainActivity.viewWidth - GameAssets.settingsButton.getWidth() * 1.3F);
        int y = (int) (GameAssets.settingsButton.getWidth() * 0.3F);
        LayoutHelper.place(button, GameAssets.settingsButton.getWidth(), GameAssets.settingsButton.getHeight(), x, y);
        layout.addView(button);
        LayoutHelper.attachClick(getActivity(), button, Styles.buttonStyle, new ClickListener() {
            public void onClick(View v) {
                settingsPanel.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Valid only after buildLayout; ageGatePanel is left as it is.
     */
    public void hidePanels() {
        settingsPanel.setVisibility(View.GONE);
        pieceCountPanel.setVisibility(View.GONE);
        savedGamePanel.setVisibility(View.GONE);
    }

    public RelativeLayout buildLayout() {
        RelativeLayout layout = new RelativeLayout(getActivity());

        ImageView backgroundImage = new ImageView(getActivity());
        backgroundImage.setImageBitmap(GameAssets.background);
        layout.addView(backgroundImage);

        layout.setLayoutParams(new RelativeLayout.LayoutParams(MainActivity.viewWidth, MainActivity.viewHeight));

        // Ten pages of four tiles gives 40 tiles. The page indicator and the right-arrow bound
        // both read this value.
        pageCount = 10;

        // Tile size comes from the first preview, so levelPreviews must not be empty, and all
        // tiles are placed using that one size.
        int tileWidth = LevelTileView.tileWidth(GameAssets.levelPreviews.get(0));
        int tileHeight = LevelTileView.tileHeight(GameAssets.levelPreviews.get(0));
        // The gap g = (viewHeight - 2 * tileHeight) / 3 separates rows and columns alike, and
        // startX centres two tiles plus one gap. With a 1280×720 view and 300 px tiles, g = 40 and
        // startX = 320. Columns then start at 320 and 660, and rows at 40 and 380.
        int startX = ((MainActivity.viewWidth) - (tileWidth * 2) - ((MainActivity.viewHeight - (tileHeight * 2)) / 3)) / 2;

        int levelCounter = 1;
        for (int p = 0; p < pageCount; p += 1) {
            // Page p starts p view widths to the right of page 0.
            int x = startX + MainActivity.viewWidth * p;
            int y = (MainActivity.viewHeight - (tileHeight * 2)) / 3;

            for (int row = 0; row < 2; row += 1) {
                for (int col = 0; col < 2; col += 1) {
                    Bitmap img;
                    boolean isLocked;

                    // Only levels 1 to 9 read a preview (indexes 0 to 8). Levels 10 to 40 get the
                    // shared locked image and are marked locked.
                    if (levelCounter > 9) {
                        img = GameAssets.lockedPreview;
                        isLocked = true;
                    } else {
                        img = GameAssets.levelPreviews.get(levelCounter - 1);

                        isLocked = false;
                    }
                    LevelTileView tile = new LevelTileView(getActivity(), img, levelCounter, isLocked);
                    LayoutHelper.attachClick(getActivity(), tile, Styles.buttonStyle, new ClickListener() {
                        @Override
                        public void onClick(View v) {
                            LevelTileView clickedTile = (LevelTileView) v;
                            // Only a tile whose isLocked() is false opens a panel; otherwise
                            // just the message is shown.
                            if (!clickedTile.isLocked()) {
                                int level = clickedTile.getLevelNumber();
                                // A level with no slot data goes to pieceCountPanel; one with data goes
                                // to savedGamePanel.
                                if (SlotStorage.findSlot(level).getData() == null) {
                                    pieceCountPanel.showLevel(level);
                                } else {
                                    savedGamePanel.showLevel(level);
                                }
                            } else {
                                getActivity().showMessage("Level locked!", 0, (byte) 2);
                            }
                        }
                    });

                    LayoutHelper.place(tile, tile.getFieldWidth(), tile.getFieldHeight(), x, y);

                    layout.addView(tile);
                    levelButtons.add(tile);
                    levelCounter += 1;
                    x += tileWidth + (MainActivity.viewHeight - (tileHeight * 2)) / 3;
                }
                y += tileHeight + (MainActivity.viewHeight - (tileHeight * 2)) / 3;
                // Reset x to the page's first column before laying out the next row.
                x = startX + MainActivity.viewWidth * p;
            }
        }
        addSettingsButton(layout);
        // A missing "s5" preference reads as -1, so the more-apps logo is added only once the
        // stored value is at least 13.
        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("s5", -1) >= 13) {
            addMoreAppsButton(layout);
        }
        ToggleView leftArrow = new ToggleView(getActivity(), GameAssets.arrowPrevious);
        ToggleView rightArrow = new ToggleView(getActivity(), GameAssets.arrowNext);
        int arrowY = (MainActivity.viewHeight - GameAssets.arrowPrevious.getHeight()) / 2;
        // The arrows sit one gap outside the tile block and mirror each other. With startX 320, g
        // 40 and a 100 px arrow, left x = 180 and right x = 1280 - 180 - 100 = 1000.
        int leftArrowX = startX - (MainActivity.viewHeight - (tileHeight * 2)) / 3 - GameAssets.arrowNext.getWidth();
        int rightArrowX = MainActivity.viewWidth - leftArrowX - GameAssets.arrowNext.getWidth();
        LayoutHelper.place(leftArrow, GameAssets.arrowPrevious.getWidth(), GameAssets.arrowPrevious.getHeight(), leftArrowX, arrowY);
        LayoutHelper.place(rightArrow, GameAssets.arrowNext.getWidth(), GameAssets.arrowNext.getHeight(), rightArrowX, arrowY);
        layout.addView(leftArrow);
        layout.addView(rightArrow);
        LayoutHelper.attachClick(getActivity(), leftArrow, Styles.buttonStyle, new ClickListener() {
            public void onClick(View v) {
                // Shifts every tile one view width to the right, toward the previous page; the
                // guard stops at page 0.
                if (page > 0) {
                    for (LevelTileView button : levelButtons) {
                        LayoutHelper.slide(button, MainActivity.viewWidth, 0);
                    }
                    page -= 1;
                    pageIndicator.selectIndex(page);
                }
            }
        });

        LayoutHelper.attachClick(getActivity(), rightArrow, Styles.buttonStyle, new ClickListener() {
            public void onClick(View v) {
                // Mirrors the left arrow: shifts tiles one view width to the left and stops at the
                // last page, pageCount - 1.
                if (page < pageCount - 1) {
                    for (LevelTileView button : levelButtons) {
                        LayoutHelper.slide(button, -MainActivity.viewWidth, 0);
                    }
                    page += 1;
                    pageIndicator.selectIndex(page);
                }
            }
        });

        // The indicator is built after pageCount is set. The panels are added last, so they draw
        // over the tiles, arrows and indicator.
        addPageIndicator(layout);
        addPanels(layout);
        return layout;
    }

    /**
     * Valid only after buildLayout; ageGatePanel is not checked.
     */
    public boolean isPanelVisible() {
        return settingsPanel.getVisibility() == View.VISIBLE || pieceCountPanel.getVisibility() == View.VISIBLE
                || savedGamePanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Needs buildLayout to have run, since ageGatePanel is created there.
     */
    public void showAgeGate() {
        ageGatePanel.setVisibility(View.VISIBLE);
    }

    /**
     * Like showAgeGate, this needs the panels that buildLayout creates.
     */
    public void openLevel(int level) {
        // Closes the saved-game panel before showing the piece-count panel for the same level.
        savedGamePanel.setVisibility(View.GONE);
        pieceCountPanel.showLevel(level);
    }

}
