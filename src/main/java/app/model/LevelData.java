package app.model;

import java.util.List;

/**
 * Saved game of one level. data is the stored text, null when the level has no saved game; the
 * lists are null until the board has been opened.
 */
public class LevelData {
    private final String data;
    private final int pieceCount;
    private final List<GridPosition> placedPositions;
    private final List<GridPosition> pinnedPositions;
    private final List<BoardPiece> loosePieces;

    public LevelData(String data, int pieceCount, List<GridPosition> placedPositions,
                     List<GridPosition> pinnedPositions, List<BoardPiece> loosePieces) {
        this.data = data;
        this.pieceCount = pieceCount;
        this.placedPositions = placedPositions;
        this.pinnedPositions = pinnedPositions;
        this.loosePieces = loosePieces;
    }

    public String getData() {
        return data;
    }

    public int getPieceCount() {
        return pieceCount;
    }

    /**
     * Pieces in the panel, top to bottom.
     */
    public List<GridPosition> getPlacedPositions() {
        return placedPositions;
    }

    /**
     * Pieces pinned in their own slots.
     */
    public List<GridPosition> getPinnedPositions() {
        return pinnedPositions;
    }

    /**
     * The solved pieces.
     */
    public List<GridPosition> getPieces() {
        return getPinnedPositions();
    }

    /**
     * Loose pieces on the board, where they were left.
     */
    public List<BoardPiece> getLoosePieces() {
        return loosePieces;
    }
}
