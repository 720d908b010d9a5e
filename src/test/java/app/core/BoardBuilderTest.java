/*
 * Builds a 4 by 3 puzzle from a blank bitmap and checks the pieces that BoardBuilder returns
 * against their grid positions. The returned list is indexed by each piece's grid coordinates.
 * Every piece is then checked: the list must not be in plain row-major order, sides are flat only
 * on the border, each shared edge joins two different shapes, and the image is as wide as the body
 * plus its side tabs.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;

import app.model.PieceGeometry;
import app.puzzle.ui.PuzzlePiece;

import com.galterio.myponypuzzle.model.Side;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardBuilderTest {

    @Test
    public void piecesComeShuffledAndNeighbouringSidesInterlockAndTheBorderIsFlat() {
        PieceGeometry geometry = new PieceGeometry(0.5f);
        // The bitmap is exactly 4 columns and 3 rows of the body size, so it divides into whole
        // cells for the grid.
        Bitmap level = Bitmap.createBitmap(4 * geometry.size, 3 * geometry.size, Bitmap.Config.ARGB_8888);
        // The 4 and 3 are the grid's columns and rows, matching the bitmap's size.
        List<PuzzlePiece> pieces = BoardBuilder.buildPieces(RuntimeEnvironment.getApplication(), level, geometry, 1, 4, 3);
        assertEquals(12, pieces.size());
        PuzzlePiece[][] grid = new PuzzlePiece[4][3];
        // The grid array, indexed [x][y], lets each piece find its right and lower neighbours
        // below.
        for (PuzzlePiece piece : pieces) {
            grid[piece.getGridX()][piece.getGridY()] = piece;
        }
        // The string lists the pieces as x;y in row-major order, and the list must differ from it,
        // which shows the pieces were shuffled.
        assertNotEquals("[0;0, 1;0, 2;0, 3;0, 0;1, 1;1, 2;1, 3;1, 0;2, 1;2, 2;2, 3;2]", pieces.toString());
        for (PuzzlePiece piece : pieces) {
            int x = piece.getGridX(), y = piece.getGridY();
            assertEquals(y == 0, piece.getTopSide() == Side.FLAT);
            assertEquals(x == 0, piece.getLeftSide() == Side.FLAT);
            if (x < 3) {
                assertNotEquals(Side.FLAT, piece.getRightSide());
                // A piece and its right neighbour must differ on the shared edge, so matching
                // shapes never face each other.
                assertNotEquals(piece.getRightSide(), grid[x + 1][y].getLeftSide());
            } else {
                assertEquals(Side.FLAT, piece.getRightSide());
            }
            if (y < 2) {
                assertNotEquals(piece.getBottomSide(), grid[x][y + 1].getTopSide());
            } else {
                assertEquals(Side.FLAT, piece.getBottomSide());
            }
            // The image spans the body and each tab that reaches out of it.
            assertEquals(geometry.size + (int) (geometry.extension(piece.getLeftSide()) + geometry.extension(piece.getRightSide())),
                    piece.getImage().getWidth(), 1);
        }
    }
}
