package app.model;

/**
 * Grid cell of a piece, column x and row y.
 */
public class GridPosition {
    public final int x;
    public final int y;

    public GridPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
