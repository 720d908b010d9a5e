package app.model;

/**
 * A loose piece on the board: its grid cell and the margins it was left at.
 */
public class BoardPiece {
    public final int gridX;
    public final int gridY;
    public final int left;
    public final int top;

    public BoardPiece(int gridX, int gridY, int left, int top) {
        this.gridX = gridX;
        this.gridY = gridY;
        this.left = left;
        this.top = top;
    }
}
