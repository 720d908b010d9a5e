/*
 * Runs one jigsaw level: the level image is drawn faded inside a white frame on the left, a grid
 * of slots covers it, and a panel on the right holds a scrollable column of shrunk pieces. The
 * constructor loads the image and spacing metrics, builds the slots, restores or creates the
 * pieces through SlotStorage, and stacks the panel column. One touch listener drives play. A drag
 * in the panel scrolls the column or pulls a piece out to the left, and a touch outside it picks
 * up a piece already on the board. On release the piece is clamped, checked against its own slot,
 * or put back into the column, and the state is saved. placedPieces holds the column from top to
 * bottom and pulledPieces holds the pieces out on the board, and pieces move between the two
 * lists.
 */
package app.puzzle.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import app.core.BitmapLoader;
import app.core.BoardBuilder;
import app.core.GameAssets;
import app.core.InterstitialManager;
import app.core.LayoutHelper;
import app.core.SlotStorage;

import com.galterio.myponypuzzle.activity.MainActivity;
import com.galterio.myponypuzzle.model.Side;

import app.model.BoardPiece;
import app.model.BoardSlot;
import app.model.GapResult;
import app.model.GridPosition;
import app.model.LevelData;
import app.model.PieceGeometry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PuzzleBoardView extends RelativeLayout {

    /**
     * Package-private so RatePromptListener can pass the activity to InterstitialManager.
     */
    MainActivity activity;
    private Bitmap levelBitmap;
    private Rect boardRect;
    /**
     * Panel column in top-to-bottom order; findGap, findInsertIndex, shiftPieces and the release
     * gap-closing loop all rely on list order matching the pieces' top margins.
     */
    private List<PuzzlePiece> placedPieces;
    /**
     * Pieces out on the board, both pinned and loose; completion requires every one of them to be
     * pinned while placedPieces is empty.
     */
    private List<PuzzlePiece> pulledPieces = new ArrayList<>();
    /**
     * One slot per grid cell, added row by row by buildSlots.
     */
    private List<BoardSlot> slots = new ArrayList<>();
    private int levelIndex;
    /**
     * Set by a down event in the panel or by startDrag and cleared on up or cancel; move events do
     * nothing while it is false.
     */
    private boolean touchActive = false;
    /**
     * True while the selected piece follows the finger; false while a move scrolls the panel
     * column instead.
     */
    private boolean pulling;
    /**
     * Position of the previous event, used to turn each move into a per-event delta.
     */
    private float lastTouchX = -1, lastTouchY = -1;
    private int snapRange = 5;
    private int pieceGap;
    private int padding;
    private PieceGeometry pieceGeometry;
    private PuzzlePiece selectedPiece = null;
    /**
     * Where a panel press began, used to decide whether the gesture becomes a pull.
     */
    private float pressStartX = -1, pressStartY = -1;
    private PieceView pressedView;
    /**
     * Leftward travel a panel press needs before a pull can start.
     */
    private int dragThreshold;
    /**
     * How far the panel bitmap reaches left past boardRect.
     */
    private int panelOffset;
    private float pendingX = -1f, pendingY = -1f;

    /**
     * Level image position and frame metrics, all set by loadLevel.
     */
    private int bitmapLeft, bitmapTop, frameSize, shadowOffset;

    /**
     * Shared scale for pieces in the panel, computed in layoutPieces and reapplied when a piece is
     * dragged back over the panel.
     */
    private float pieceScale;
    private int columnCount;
    private int rowCount;

    /**
     * Called by RatePromptListener when the completion count reaches its threshold.
     */
    ClickListener rateAppListener;

    private Paint levelImagePaint;
    private Paint outlinePaint;
    private Bitmap panelBitmap;

    /**
     * Falling animation started with a RatePromptListener when the puzzle is completed.
     */
    private FallingPonyAnimator controller;

    public PuzzleBoardView(MainActivity activity, int levelIndex, int columnCount, int rowCount)
    {
        super(activity);
        this.activity = activity;
        this.levelIndex = levelIndex;
        this.columnCount = columnCount;
        this.rowCount = rowCount;

        // Must come first: it sets boardRect, levelBitmap, bitmapLeft and bitmapTop, which the
        // geometry, the slots, the piece layout and the animation range all read.
        loadLevel(activity, levelIndex, rowCount);
        // One cell is the image height divided by rowCount, so pieces tile the scaled image
        // exactly; for example a 900 px tall image with 5 rows gives 180 px cells, divided by the
        // base size to get the geometry scale.
        final float scale = (float) (levelBitmap.getHeight() / rowCount) / PieceGeometry.getBaseSize();
        pieceGeometry = new PieceGeometry(scale);

        // Needs pieceGeometry for the cell size, so it follows its construction.
        buildSlots(columnCount, rowCount);
        levelImagePaint = new Paint();
        levelImagePaint.setAlpha(100);

        outlinePaint = new Paint();
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.BLACK);
        outlinePaint.setStrokeWidth(5);
        outlinePaint.setAntiAlias(true);

        // Fills placedPieces, which layoutPieces then stacks in the panel.
        loadPieces(activity);
        layoutPieces();
        setupTouchListener();

        // Horizontal range for the falling animation: view width minus a pony image and the
        // panel.
        int range = MainActivity.viewWidth - GameAssets.ponyImages[0].getWidth() - boardRect.width();

        controller = new FallingPonyAnimator();
        controller.init(activity, this, 0, range);
    }

    /**
     * Sizes the margin around the level image from tab sizes. It builds the geometry as if the
     * whole view height were split into rows, takes the larger tab offset, then shrinks the height
     * by that offset on both sides and recomputes. loadLevel uses the larger offset at the reduced
     * size as the top margin.
     */
    private int calcImageMargin(int rowCount)
    {
        final float scale = (float)(MainActivity.viewHeight /rowCount) / PieceGeometry.getBaseSize();
        PieceGeometry pieceGeometry = new PieceGeometry(scale);
        final int baseOffset = (int) Math.max(pieceGeometry.maleOffset, pieceGeometry.femaleOffset);

        final float scale2 = (float) ((MainActivity.viewHeight - baseOffset*2) / rowCount) / PieceGeometry.getBaseSize();
        PieceGeometry pieceGeometry2 = new PieceGeometry(scale2);
        return (int) Math.max(pieceGeometry2.maleOffset, pieceGeometry2.femaleOffset);
    }

    /**
     * Snaps the selected piece into whichever slot contains its centre, whether or not that slot
     * is its own. The piece bitmap includes any tab on its left and top edges, so the slot corner
     * is moved back by the male or female offset for that side, or by nothing for any other side.
     * Example: slot left 300 with a male left side of offset 20 puts the piece's left margin at
     * 280.
     */
    private void snapSelectedToSlot()
    {
        // Also guards against a null selection, since instanceof is false for null.
        if(selectedPiece instanceof PuzzlePiece)
        {
            for(BoardSlot slot: slots)
            {
                PuzzlePiece p = selectedPiece;

                if(slot.getBounds().contains(p.getMarginLeft() + p.getScaledWidth()/2, p.getMarginTop() + p.getScaledHeight()/2))
                {
                    int offsetX = 0;
                    if(p.getLeftSide() == Side.MALE) {
                        offsetX = (int) pieceGeometry.maleOffset;
                    }
                    else if(p.getLeftSide() == Side.FEMALE)
                    {
                        offsetX = (int) pieceGeometry.femaleOffset;
                    }

                    int offsetY = 0;
                    if(p.getTopSide() == Side.MALE) {
                        offsetY = (int) pieceGeometry.maleOffset;
                    }
                    else if(p.getTopSide() == Side.FEMALE)
                    {
                        offsetY =(int) pieceGeometry.femaleOffset;
                    }

                    int newRelativeX =  slot.getBounds().left - offsetX;
                    int newRelativeY =  slot.getBounds().top - offsetY;

                    LayoutHelper.placeView(p, p.getScaledWidth(), p.getScaledHeight(), newRelativeX, newRelativeY);
                    // Slots do not overlap, so at most one can contain the centre.
                    break;
                }
            }
        }
    }

    /**
     * Pushes the selected piece back inside the image area: x between 0 and the panel's left edge,
     * y between 0 and the view height. Example: left margin 950, width 120, panel left 1000 gives
     * dx -70, so the piece ends at 880. Only one correction per axis applies, and the low edge is
     * tested first.
     */
    private void clampSelectedToBoard()
    {
        int dx = 0, dy = 0;
        if(selectedPiece.getMarginLeft() < 0)
            dx = -selectedPiece.getMarginLeft();
        else
        if(selectedPiece.getMarginLeft() + selectedPiece.getScaledWidth() > boardRect.left) // intersect piece with left side of the board
            dx = -(selectedPiece.getMarginLeft()+ selectedPiece.getScaledWidth() - boardRect.left);

        if(selectedPiece.getMarginTop() < 0)
            dy = -selectedPiece.getMarginTop();
        else
        if(selectedPiece.getMarginTop() + selectedPiece.getScaledHeight() > MainActivity.viewHeight)
            dy = -(selectedPiece.getMarginTop() + selectedPiece.getScaledHeight() - MainActivity.viewHeight);

        if(dx != 0 || dy != 0) {
            LayoutHelper.moveView(selectedPiece, dx, dy);
        }
    }

    /**
     * Lays out square cells of cellSize from the image's top-left corner, row by row, so cell (x,
     * y) starts at bitmapLeft + x*cellSize, bitmapTop + y*cellSize.
     */
    private void buildSlots(int columnCount, int rowCount) {
        int cellSize = pieceGeometry.cellSize;
        int top = bitmapTop;
        for (int y = 0; y < rowCount; y++) {
            int left = bitmapLeft;
            for (int x = 0; x < columnCount; x++) {
                int right = left + cellSize;
                int bottom = top + cellSize;
                Rect cellRect = new Rect(left, top, right, bottom);
                slots.add(new BoardSlot(x, y, cellRect));
                left = right;
            }
            top += cellSize;
        }
    }

    /**
     * Paints the panel rect a solid colour, then draws the panel image shifted left by
     * panelOffset. That image was loaded rectWidth + panelOffset wide, so it overlaps the image
     * area by that amount.
     */
    private void drawPanel(Canvas canvas) {
        Paint panelPaint = new Paint();
        panelPaint.setColor(Color.parseColor("#ECAE6D"));

        canvas.drawRect(boardRect, panelPaint);
        canvas.drawBitmap(panelBitmap, boardRect.left - panelOffset, boardRect.top, new Paint());
    }

    /**
     * Scans the panel column from the top for the first opening wider than the normal spacing and
     * returns the index it sits before, plus its size. An opening above the first piece reports
     * its size beyond pieceGap. Space under the last piece reports the selected piece's height
     * plus pieceGap, so selectedPiece must be set. An empty column or no opening gives index -1
     * and size 0.
     */
    private GapResult findGap()
    {
        int gapSize = 0, gapAfterIndex = -1;

        for(int i = 0; i < placedPieces.size(); i++)
        {
            PuzzlePiece piece = placedPieces.get(i);
            PuzzlePiece next = i+1 < placedPieces.size()? placedPieces.get(i+1): null;

            if(i == 0 && piece.getMarginTop() > pieceGap) {
                gapAfterIndex = 0;
                gapSize = piece.getMarginTop() - pieceGap;
                break;
            }

            if(i == placedPieces.size()-1 && boardRect.height() - (piece.getMarginTop() + piece.getScaledHeight()) > pieceGap)
            {
                gapAfterIndex = i+1;
                gapSize = selectedPiece.getScaledHeight() + pieceGap;
                break;
            }

            if(next == null) {
                gapAfterIndex = -1;
                gapSize = 0;
                break;
            }

            // Space between two neighbours beyond the pieceGap each should keep. Example: top 16,
            // height 100, next top 248, pieceGap 16 gives 116, which exceeds 16, so the result is
            // index i+1 and size 116.
            int gap = next.getMarginTop() - (piece.getMarginTop() + piece.getScaledHeight()) - pieceGap;

            if(gap > pieceGap)
            {
                gapSize = gap;
                gapAfterIndex = i+1;
                break;
            }
        }

        return new GapResult(gapAfterIndex, gapSize);
    }

    /**
     * Puts the dragged piece into the column at index. It goes under nearest, or with no piece
     * above, one gap above the current first piece, or at pieceGap when the column is empty. Other
     * pieces are not moved here; the caller closes the spacing afterwards.
     */
    private void insertPiece(PuzzlePiece dragged, PuzzlePiece nearest, int index)
    {
        int top;
        if (nearest == null) // no piece above the insertion point
            top = placedPieces.isEmpty() ? pieceGap : placedPieces.get(0).getMarginTop() - pieceGap - dragged.getScaledHeight();// put on top pos
        else
        {
            top = nearest.getMarginTop() + nearest.getScaledHeight() + pieceGap;// put under nearest
        }
        // Centres the piece body rather than its bitmap. Example: panel left 1000, width 216 and
        // relative centre 80 give left 1028, so the body centre lands at 1108, the panel's middle.
        int left = boardRect.left + (boardRect.width() - 2 * dragged.getRelativePieceCenterX())/2;
        dragged.setPulled(false);
        LayoutHelper.placeView(dragged, dragged.getScaledWidth(), dragged.getScaledHeight(), left, top);
        placedPieces.add(index, dragged);
        pulledPieces.remove(dragged);
    }

    /**
     * Equivalent to the piece's horizontal centre being at or right of the panel's left edge; the
     * width used is the current scaled width, so it changes when the piece is rescaled.
     */
    private boolean isOverPanel(PuzzlePiece piece)
    {
        return piece.getMarginLeft() >= boardRect.left - piece.getScaledWidth()/2;
    }

    private void loadLevel(Context context, int levelIndex, int rowCount) {
        String level = "level" + levelIndex + ".jpg";

        // Create the panel rect
        // Panel width is a fifth of the view height. The other spacings follow from it: height
        // 1080 gives width 216, pieceGap 16, padding 8, dragThreshold 14 and panelOffset 32.
        final int rectWidth = MainActivity.viewHeight/5;
        boardRect = new Rect(MainActivity.viewWidth - rectWidth, 0, MainActivity.viewWidth,  MainActivity.viewHeight);
        pieceGap = boardRect.width()/13;
        padding = boardRect.width()/25;
        dragThreshold = boardRect.width()/15;
        panelOffset = 4 * padding;

        // The margin keeps the tabs of edge pieces inside the space around the image; a third of
        // it becomes the white frame width.
        int margin = calcImageMargin(rowCount);
        bitmapTop = margin;
        frameSize = margin/3;
        shadowOffset = (int)(frameSize * 0.8f);

        // Example: view 1920x1080 with margin 60 gives maxH 960; an aspect ratio of 1.5 gives
        // width 1440, and 1440 + 120 fits in the 1704 px left of the panel, so it is kept.
        int maxH = MainActivity.viewHeight - bitmapTop*2;

        try {
            // compute aspect ratio of the original level bitmap
            float aspectRatio = BitmapLoader.getAspectRatio(context.getAssets(), "levels", level);
            // compute width of the new bitmap with same aspect ratio
            int bitmapWidth = (int) (maxH * aspectRatio);

            int windowWidth = MainActivity.viewWidth - rectWidth;
            if(bitmapWidth + bitmapTop*2 > windowWidth)
                bitmapWidth = windowWidth - bitmapTop*2;

            this.levelBitmap = BitmapLoader.loadBitmapByWidth(context.getAssets(), "levels", level, bitmapWidth);
            // update the top,bottom coords to center the level bitmap in the window
            bitmapTop = (MainActivity.viewHeight - this.levelBitmap.getHeight())/2;
            bitmapLeft = (windowWidth - this.levelBitmap.getWidth())/2;

            panelBitmap = BitmapLoader.loadScaledAsset(context.getAssets(), "images", "panel4.png", rectWidth + panelOffset, MainActivity.viewHeight);
        } catch (IOException e) {
            // A missing or unreadable asset makes construction fail with an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds every piece for the level, then restores play from the saved slot. Saved panel
     * positions set the column order, and pinned and loose pieces return to the board. Pieces are
     * matched by grid coordinates, and positions with no matching piece are skipped. Board pieces
     * are added as children here; panel pieces are added later by layoutPieces.
     */
    private void loadPieces(Context context) {
        List<PuzzlePiece> allPieces = BoardBuilder.buildPieces(context, levelBitmap, pieceGeometry, levelIndex, columnCount, rowCount);

        LevelData slot = SlotStorage.findSlot(levelIndex);

        // Start from cached slot if any already saved earlier
        if(slot.getPlacedPositions() != null)
        {
            // Only pieces listed in the saved order enter the panel, in that order.
            placedPieces = new ArrayList<PuzzlePiece>();
            Iterator<GridPosition> iterator = slot.getPlacedPositions().iterator();
            while(iterator.hasNext())
            {
                GridPosition position = iterator.next();
                for(PuzzlePiece p : allPieces)
                {
                    if(position.x == p.getGridX() && position.y == p.getGridY())
                    {
                        placedPieces.add(p);
                        break;
                    }
                }
            }
        }
        else
        {
            // New game, initialize all pieces and save it to cache
            placedPieces = allPieces;
            // A new game saves right away, so the next launch takes the restore branch.
            SlotStorage.saveSlot(getContext(), this, placedPieces, pulledPieces, levelIndex);
        }

        // Pinned pieces come back at full scale, marked as on the board and pulled out, and sit in
        // their own slot.
        if(slot.getPinnedPositions() != null)
        {
            for(GridPosition position: slot.getPinnedPositions())
            {
                for(PuzzlePiece p : allPieces)
                {
                    if(position.x == p.getGridX() && position.y == p.getGridY())
                    {
                        p.setScale(1);
                        p.setOnBoard(true);
                        p.setPulled(true);
                        p.setPinned(true);
                        pulledPieces.add(p);

                        // Must be added before placement, since placement works on the view's
                        // layout params.
                        addView(p);
                        snapToMatchingSlot(p);
                        break;
                    }
                }
            }
        }

        if(slot.getLoosePieces() != null)// pieces left at saved positions on the board
        {
            for(BoardPiece b: slot.getLoosePieces())
            {
                for(PuzzlePiece p : allPieces)
                {
                    if(b.gridX == p.getGridX() && b.gridY == p.getGridY())
                    {
                        p.setScale(1);
                        p.setOnBoard(true);
                        p.setPulled(true);
                        pulledPieces.add(p);

                        addView(p);
                        LayoutHelper.placeView(p, p.getScaledWidth(), p.getScaledHeight(), b.left, b.top);// place view precisely in saved place on the board
                        break;
                    }
                }
            }
        }
    }

    /**
     * Places the piece in the slot with its own grid coordinates, using the same tab-offset rule
     * as snapSelectedToSlot. The loop has no break, but only one slot has those coordinates.
     */
    private void snapToMatchingSlot(PuzzlePiece piece) {
        for (BoardSlot slot : slots)
        {
            if (slot.getGridX() == piece.getGridX() && slot.getGridY() == piece.getGridY())
            {
                int offsetX = 0;
                if(piece.getLeftSide() == Side.MALE) {
                    offsetX = (int) pieceGeometry.maleOffset;
                }
                else if(piece.getLeftSide() == Side.FEMALE)
                {
                    offsetX = (int) pieceGeometry.femaleOffset;
                }

                int offsetY = 0;
                if(piece.getTopSide() == Side.MALE) {
                    offsetY = (int) pieceGeometry.maleOffset;
                }
                else if(piece.getTopSide() == Side.FEMALE)
                {
                    offsetY =(int) pieceGeometry.femaleOffset;
                }

                int newRelativeX =  slot.getBounds().left - offsetX;
                int newRelativeY =  slot.getBounds().top - offsetY;

                LayoutHelper.placeView(piece, piece.getScaledWidth(), piece.getScaledHeight(), newRelativeX, newRelativeY);
            }
        }
    }

    /**
     * Pins the piece only when its centre lies in its own slot; a centre in any other slot leaves
     * it loose. It returns true only when that pin finishes the puzzle, meaning the panel is empty
     * and every piece in pulledPieces is pinned. A pin that does not finish plays the pin sound
     * and may show an interstitial. No pin returns false silently.
     */
    private boolean checkCompletion(PuzzlePiece piece) {
        boolean pinned = false;
        int pieceAbsX = piece.getMarginLeft() + piece.getScaledWidth() / 2;
        int pieceAbsY = piece.getMarginTop() + piece.getScaledHeight() / 2;

        for (BoardSlot slot : slots)
        {
            if (slot.getBounds().contains(pieceAbsX, pieceAbsY))
            {
                if (slot.getGridX() == piece.getGridX() && slot.getGridY() == piece.getGridY())
                {
                    piece.setPinned(true);
                    pinned = true;
                    break;
                }
            }
        }

        if(pinned)
        {
            if(placedPieces.isEmpty())// check if all pinned, last pinned piece was dragged
            {
                boolean allPinned = true;

                for(PieceView p: pulledPieces)
                    if(p.isPinned() == false) {
                        allPinned = false;//not all piles were pinned yet
                        break;
                    }

                if(allPinned) {
                    activity.getSoundPlayer().playCompleteSound();

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                    // "s7" counts completions, and RatePromptListener compares it against "s8";
                    // commit writes it before the animation starts.
                    int completionCount = prefs.getInt("s7", 0) + 1;
                    prefs.edit().putInt("s7", completionCount).commit();

                    controller.start(new RatePromptListener(this, prefs, completionCount));
                    return true;
                }
                else
                {
                    // A pin that does not finish the puzzle plays the pin sound and may show an
                    // interstitial.
                    activity.getSoundPlayer().playPinSound();
                    InterstitialManager.showInterstitialIfActive(activity, new BooleanCallback() {
                        private AtomicBoolean armed = new AtomicBoolean(true);
                        @Override
                        public void onResult(boolean clicked)
                        {
                            armed.getAndSet(false);
                        }
                    });
                }
            }
            else
            {
                activity.getSoundPlayer().playPinSound();
                InterstitialManager.showInterstitialIfActive(activity, new BooleanCallback() {
                    private AtomicBoolean armed = new AtomicBoolean(true);
                    @Override
                    public void onResult(boolean clicked)
                    {
                        armed.getAndSet(false);
                    }
                });
            }
        }
        return false;
    }

    /**
     * Scrolls the panel column by dy within limits. Moving up stops once the last piece rests
     * pieceGap above the panel bottom, and moving down stops once the first piece rests at
     * pieceGap. The top limit is applied second, so it wins when the column is shorter than the
     * panel. Example: panel height 1080, gap 16, last piece height 100 at top 1000 gives limit
     * 964, so dy -50 becomes -36.
     */
    private void shiftPieces(int dy) {
        if (placedPieces.isEmpty()) return;

        PuzzlePiece lastPiece = placedPieces.get(placedPieces.size() - 1);
        LayoutParams lp = (LayoutParams) lastPiece.getLayoutParams();

        int newMargin = lp.topMargin + dy;
        int bottomLimit = boardRect.height() - pieceGap - lastPiece.getScaledHeight();

        if (newMargin < bottomLimit)
        {
            dy = bottomLimit - lp.topMargin;
        }

        // Clamp by the top piece before the loop
        PuzzlePiece topPiece = placedPieces.get(0);
        lp = (LayoutParams) topPiece.getLayoutParams();

        int topMargin = lp.topMargin;
        int newTopMargin = topMargin + dy;

        if (newTopMargin > pieceGap) {
            dy = pieceGap - topMargin;
        }

        if(dy != 0) {
            for (View p : placedPieces) {
                LayoutHelper.moveView(p, 0, dy);
            }
        }
    }

    /**
     * Installs the single touch handler that drives selection, panel scrolling, pulling, dragging
     * on the board and release handling.
     */
    private void setupTouchListener()
    {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                float x = event.getX();
                float y = event.getY();

                switch(event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        // In the panel, a touch arms scrolling and selects the first column piece
                        // under the finger, if any. Whether it becomes a pull is decided on move.
                        if(boardRect.contains((int)x, (int)y))
                        {
                            touchActive = true;
                            pulling = false;
                            lastTouchX = x;
                            lastTouchY = y;

                            for (PuzzlePiece p: placedPieces)
                            {
                                Rect hitRect = new Rect();
                                p.getHitRect(hitRect);

                                if (hitRect.contains((int)x, (int)y))
                                {
                                    selectedPiece = p;
                                    selectedPiece.bringToFront();

                                    pressStartX = x;
                                    pressStartY = y;

                                    break;
                                }
                            }
                        }
                        else
                        {
                            // start dragging if the touch located on pulled out piece
                            List<PuzzlePiece> hitPieces = new ArrayList<>();
                            Iterator<PuzzlePiece> iterator = pulledPieces.iterator();
                            while(iterator.hasNext())
                            {
                                PuzzlePiece p = iterator.next();
                                Rect hitRect = new Rect();
                                p.getHitRect(hitRect);

                                if (hitRect.contains((int)x, (int)y))
                                    hitPieces.add(p);
                            }

                            if(hitPieces.size() == 1) {
                                startDrag(hitPieces.get(0), x, y);
                            }
                            else if(hitPieces.size() > 1)
                            {
                                // With overlapping hits, children are walked from the last drawn
                                // (topmost) down. startDrag refuses pinned pieces, so the loop
                                // moves on to the next piece under the finger.
                                for (int i = getChildCount() - 1; i >= 0; i--) {
                                    View child = getChildAt(i);

                                    PuzzlePiece piece = null;
                                    for (PuzzlePiece p : hitPieces) {
                                        if (p == child) {
                                            piece = p;
                                            break;
                                        }
                                    }

                                    if (piece != null && startDrag(piece, x, y)) {
                                        break;
                                    }
                                }
                            }
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if(touchActive) {
                            // A panel press becomes a pull once the finger travels leftward more
                            // than dragThreshold and more left than vertically. Example: threshold
                            // 14, start (1100, 500), now (1080, 505) gives 20 > 14 and 20 > 5, so
                            // it pulls. A mostly vertical move drops the selection, and smaller or
                            // rightward moves stay undecided.
                            if (selectedPiece != null && !pulling) {
                                int dx = (int) (pressStartX - x);
                                int dy = (int) Math.abs(pressStartY - y);

                                if (dx > dragThreshold) {
                                    if (dx > dy)
                                        pulling = true;
                                    else // discard selected piece
                                    {
                                        selectedPiece = null;
                                        pressStartX = pressStartY = -1;
                                        pulling = false;
                                    }
                                }
                            }

                            int dx = (int) (x - lastTouchX);
                            int dy = (int) (y - lastTouchY);

                            // Until a pull starts, moves scroll the column, even with a piece
                            // selected.
                            if (!pulling)
                                shiftPieces(dy);
                            else
                            {
                                selectedPiece.setHighlighted(true);

                                if (selectedPiece instanceof PuzzlePiece)
                                {
                                    PuzzlePiece piece = selectedPiece;
                                    LayoutHelper.moveView(piece, dx, dy);

                                    // The first pulling move takes the piece out of the column,
                                    // which leaves an opening in the panel.
                                    if(!piece.isPulled()) {
                                        pulledPieces.add(piece);
                                        placedPieces.remove(piece);
                                        piece.setPulled(true);// mark as pulled out
                                    }

                                    Log.e("WWWWW", "width: " + piece.getWidth() + " height: " + piece.getHeight());
                                    Log.e("WWWWW", "scaled width: " + piece.getScaledWidth() + " scaled height: " + piece.getScaledHeight());

                                    // Over the panel on every move, the piece takes the panel
                                    // scale and the column is rearranged to open space at the
                                    // index where it would drop. An existing opening elsewhere is
                                    // moved there by shifting the pieces between. With no opening,
                                    // every piece from the index down is pushed down by the piece
                                    // height plus pieceGap.
                                    if(isOverPanel(piece))
                                    {
                                        if (piece.isOnBoard()) {
                                            piece.setScale(pieceScale);// shrink to panel scale
                                            piece.setOnBoard(false);
                                        }

                                        int index = findInsertIndex(piece);
                                        GapResult gapResult = findGap();

                                        int currentGapAfterIndex = gapResult.gapAfterIndex;
                                        int currentGapSize = gapResult.gapSize;

                                        if (currentGapAfterIndex != -1)
                                        {
                                            if (currentGapAfterIndex != index)// check if the drop index is not inside existing gap
                                            {
                                               // Opening above the target: pieces from the opening
                                               // to index-1 move up by its size. Example: opening
                                               // before 2 of size 116 and index 4 move pieces 2 and
                                               // 3 up by 116.
                                               if(currentGapAfterIndex < index)
                                               {
                                                   int moveCount = 0;
                                                   for(int i = currentGapAfterIndex; i < index; i++)
                                                   {
                                                       LayoutHelper.moveView(placedPieces.get(i), 0, -currentGapSize);
                                                       moveCount++;
                                                   }
                                                   Log.e("WWWWW", "moved pieces 1 count " + moveCount + " currentGapSize " + currentGapSize + " currentGapAfterIndex " + currentGapAfterIndex + " where " + index);
                                               }
                                               else
                                               {
                                                   int moveCount = 0;
                                                   for(int i = index; i < currentGapAfterIndex; i++)
                                                   {
                                                       LayoutHelper.moveView(placedPieces.get(i), 0, currentGapSize);
                                                       moveCount++;
                                                   }
                                                   Log.e("WWWWW", "moved pieces 2 count " + moveCount + " currentGapSize " + currentGapSize + " currentGapAfterIndex " + currentGapAfterIndex + " where " + index);
                                               }
                                            }
                                        }
                                        else
                                        {
                                            int moveDistance = piece.getScaledHeight() + pieceGap;

                                            for(int i = index; i < placedPieces.size(); i++)
                                                LayoutHelper.moveView(placedPieces.get(i), 0, moveDistance);
                                        }
                                    }
                                    else if(!piece.isOnBoard())// piece has left the panel
                                    {
                                        piece.setOnBoard(true);
                                        piece.setScale(1);// reset scale to 1

                                        GapResult gapResult = findGap();
                                        int currentGapAfterIndex = gapResult.gapAfterIndex;

                                        if (currentGapAfterIndex != -1)
                                        {
                                            int currentGapSize = gapResult.gapSize;
                                            int bottomPiecesShift = 0;

                                            if(currentGapAfterIndex < placedPieces.size()-1)// do we have pieces under the gap?
                                            {
                                                // Check if we have enough space to shift all the bottom pulls up without moving the upper pulls down, starting from bottom of the panel
                                                PuzzlePiece lastPiece = placedPieces.get(placedPieces.size() - 1);
                                                // freeBelow is how far the last piece's top lies
                                                // under its lowest resting top, that is how far the
                                                // lower pieces can rise before the last one rests
                                                // pieceGap above the panel bottom.
                                                int restingTop = boardRect.height() - pieceGap - lastPiece.getScaledHeight();
                                                int freeBelow = lastPiece.getMarginTop() - restingTop;

                                                if(freeBelow > 0) {// piece has empty space under it
                                                    if(freeBelow > currentGapSize) freeBelow = currentGapSize;
                                                    bottomPiecesShift = freeBelow;
                                                }
                                            }

                                            int topPiecesShift = 0;
                                            if(bottomPiecesShift != currentGapSize)
                                            {
                                                PuzzlePiece firstPiece = placedPieces.get(0);
                                                // freeAbove is how far the first piece sits above
                                                // its resting top at pieceGap, that is how far the
                                                // upper pieces can drop.
                                                int freeAbove = pieceGap - firstPiece.getMarginTop();// top padding
                                                if(freeAbove > 0)// piece has empty space above it
                                                {
                                                    int remainingGap = currentGapSize - bottomPiecesShift;// check remaining gap for upper pieces

                                                    if(freeAbove > remainingGap) freeAbove = remainingGap;
                                                    topPiecesShift = freeAbove;
                                                }

                                                // Whatever the top shift cannot cover goes to the
                                                // bottom shift. Example: gap 116, freeBelow 50,
                                                // freeAbove 46 gives a top shift of 46 and a bottom
                                                // shift of 116 - 46 = 70, which closes the full 116.
                                                if(topPiecesShift != currentGapSize && bottomPiecesShift+topPiecesShift != currentGapSize)// detect required moves
                                                {
                                                    bottomPiecesShift = (currentGapSize - topPiecesShift);
                                                }
                                            }

                                            for(int i = 0; i < currentGapAfterIndex; i++)
                                                LayoutHelper.moveView(placedPieces.get(i), 0, topPiecesShift);

                                            for(int i = currentGapAfterIndex; i < placedPieces.size(); i++)
                                                LayoutHelper.moveView(placedPieces.get(i), 0, -bottomPiecesShift);
                                        }

                                    }
                                }
                            }

                            lastTouchX = x;
                            lastTouchY = y;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Every lift or cancel counts as user activity for InterstitialManager.
                        InterstitialManager.onUserActivity();

                        if (pressedView != null) {
                            if (pressedView.getScaleX() == 1) pressedView.setScale(0.9f);
                            else pressedView.setScale(1f);
                        }

                        if(selectedPiece != null)
                        {
                            selectedPiece.setHighlighted(false);

                            // A piece dropped on the image area is kept inside it, then snapped to
                            // the slot under its centre and checked for completion.
                            if(selectedPiece.isOnBoard())
                            {
                                clampSelectedToBoard();

                                boolean canRelease = canReleasePiece(selectedPiece);
                                if(!canRelease)
                                {
                                    snapSelectedToSlot();
                                    canRelease = canReleasePiece(selectedPiece);
                                }

                                boolean completed = checkCompletion(selectedPiece);

                                if (selectedPiece.isPinned() && !completed)
                                    LayoutHelper.snapBack(selectedPiece);
                            }

                            // A pull that ends over the panel reinserts the piece below the one
                            // above its drop point. Then the first spacing mismatch from the top
                            // is corrected by moving everything below it as a block.
                            if(pulling && selectedPiece instanceof PuzzlePiece) //if piece was pulled out, but wasn't inserted to any index (touch was lost), then we need to insert it somewhere
                            {
                                PuzzlePiece dragged = selectedPiece;

                                if(isOverPanel(dragged))
                                {
                                    int index = findInsertIndex(dragged);
                                    PuzzlePiece prev = index > 0? placedPieces.get(index - 1) : null;

                                    insertPiece(dragged, prev, index);

                                    // close the first gap between neighbouring pieces
                                    for (int i = 0; i < placedPieces.size()-1; i++) {
                                        PuzzlePiece piece = placedPieces.get(i);
                                        PuzzlePiece next = placedPieces.get(i + 1);
                                        int expectedY = piece.getMarginTop() + piece.getScaledHeight() + pieceGap;
                                        if (expectedY != next.getMarginTop())
                                        {
                                            int dy = expectedY - next.getMarginTop();
                                            for(int j = i+1; j < placedPieces.size(); j++)
                                                LayoutHelper.moveView(placedPieces.get(j), 0, dy);
                                            break;
                                        }
                                    }

                                    Log.e("WWWWW", "Remove all gaps, Pieces count: " + placedPieces.size() + " inserted where: " + index + " piecePulloutStarted " + pulling);
                                }
                            }

                            // Saves after every release with a selection, including a press in the
                            // panel that only scrolled.
                            SlotStorage.saveSlot(getContext(), PuzzleBoardView.this, placedPieces, pulledPieces, levelIndex);
                        }

                        // Resets the gesture state on every up or cancel, with or without a
                        // selection.
                        touchActive = false;
                        pulling = false;
                        selectedPiece = null;
                        break;
                }
                // Consuming every event keeps move and up events coming to this listener.
                return true;
            }
        });
    }

    private boolean canReleasePiece(View view) {
        if (view instanceof PuzzlePiece) {
            PuzzlePiece piece = (PuzzlePiece)view;
            final int range = pieceGeometry.cellSize;
        }

        return false;
    }

    /**
     * Starts pulling at once, with no threshold, because the piece is already on the board. Pinned
     * pieces are refused, and the false result lets the caller try the next piece under the
     * finger.
     */
    private boolean startDrag(PuzzlePiece piece, float x, float y)
    {
        if(!piece.isPinned()) {
            touchActive = true;
            pulling = true;
            lastTouchX = x;
            lastTouchY = y;
            selectedPiece = piece;
            piece.bringToFront();

            pressStartX = x;
            pressStartY = y;

            return true;
        }
        return false;
    }

    /**
     * Scales every panel piece so a piece with four male sides, the widest outline, fits the panel
     * width minus padding on both sides. Pieces are then stacked from pieceGap downward with
     * pieceGap between them, centred by their bodies. Example: panel 216, padding 8 gives a 200 px
     * column, and a 400 px outline gives scale 0.5. The column may run past the panel bottom;
     * shiftPieces scrolls it.
     */
    private void layoutPieces() {
        Path workingPath = pieceGeometry.buildPath(Side.MALE, Side.MALE, Side.MALE, Side.MALE);
        RectF bounds = new RectF();
        workingPath.computeBounds(bounds, true);
        int workingWidth = (int) bounds.width();


        int columnWidth = (boardRect.width() - 2*padding);
        float scaleX = (float) columnWidth / workingWidth;
        pieceScale = scaleX;
        int currentY = pieceGap;

        for (PuzzlePiece p : placedPieces) {
            p.setScale(scaleX);
            addView(p);
            int pieceX = boardRect.left + (boardRect.width() - 2*p.getRelativePieceCenterX())/2;// align by horizontal centers
            LayoutHelper.placeView(p, p.getScaledWidth(), p.getScaledHeight(), pieceX, currentY);
            currentY += p.getScaledHeight() + pieceGap;
        }
    }

    /**
     * Returns the first index whose piece centre lies below the dragged piece's centre, while the
     * previous centre lies at or above it. Example: centres 66, 182 and 298 with a dragged centre
     * of 200 give index 2. A centre below all of them appends at the end.
     */
    private int findInsertIndex(PuzzlePiece piece) {
        int pieceCenterY = piece.getMarginTop() + piece.getScaledHeight()/2;

        for (int i = 0; i < placedPieces.size(); i++)
        {
            PuzzlePiece current = placedPieces.get(i);
            PuzzlePiece previous = i > 0 ? placedPieces.get(i - 1) : null;

            int currentCenterY = current.getMarginTop() + current.getScaledHeight()/2;

            if (previous == null) {
                if (pieceCenterY < currentCenterY)
                    return i;
            } else {
                int previousCenterY = previous.getMarginTop() + previous.getScaledHeight()/2;
                if (pieceCenterY >= previousCenterY && pieceCenterY < currentCenterY) {
                    return i;
                }
            }
        }

        return placedPieces.size(); // insert at end
    }

    /**
     * Stops the falling animation that completion may have started.
     */
    public void release()
    {
        controller.stop();
    }

    /**
     * Draw order sets the layering: background, offset shadow, white frame, faded level image,
     * panel, then the child piece views on top.
     */
    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(GameAssets.background, 0, 0, new Paint());

        Paint shadowPaint = new Paint();
        shadowPaint.setColor(Color.BLACK);
        shadowPaint.setAlpha(50); // Soft shadow

        Paint whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);

        // Frame reaches frameSize past the image on every side. A margin of 60 gives frameSize
        // 20 and shadowOffset 16.
        Rect whiteRect = new Rect(
                bitmapLeft - frameSize,
                bitmapTop - frameSize,
                bitmapLeft + levelBitmap.getWidth() + frameSize,
                bitmapTop + levelBitmap.getHeight() + frameSize);

        // The shadow is the frame shifted right and down by shadowOffset and drawn first, so only
        // its lower-right edge shows.
        Rect shadowRect = new Rect(
                whiteRect.left + shadowOffset,
                whiteRect.top + shadowOffset,
                whiteRect.right + shadowOffset,
                whiteRect.bottom + shadowOffset);

        canvas.drawRect(shadowRect, shadowPaint); // Draw shadow
        canvas.drawRect(whiteRect, whitePaint); // Draw white frame

        // Alpha 100 shows the image faded under the pieces.
        canvas.drawBitmap(levelBitmap, bitmapLeft, bitmapTop, levelImagePaint);

        drawPanel(canvas);

        super.dispatchDraw(canvas);// draw all pieces last
    }

    /**
     * The listener is only called from RatePromptListener, so a null listener just means no rate
     * prompt.
     */
    public void setRateAppListener(ClickListener listener) {
        this.rateAppListener = listener;
    }
}
