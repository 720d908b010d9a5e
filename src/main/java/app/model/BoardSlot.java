package app.model;

import android.graphics.Rect;

/**
 * One cell of the board, where the piece with the same grid coordinates belongs.
 */
public class BoardSlot {
    private final int x;
    private final int y;
    private final Rect bounds;

    public BoardSlot(int x, int y, Rect bounds) {
        this.x = x;
        this.y = y;
        this.bounds = bounds;
    }

    public Rect getBounds() {
        return bounds;
    }

    public int getGridX() {
        return x;
    }

    public int getGridY() {
        return y;
    }
}
