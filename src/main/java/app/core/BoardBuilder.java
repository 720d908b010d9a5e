package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.galterio.myponypuzzle.model.Side;

import app.model.PieceGeometry;
import app.puzzle.ui.PuzzlePiece;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Random;

/**
 * Cuts a level image into jigsaw pieces. Inner sides are chosen at random, seeded by the level and
 * its grid so that a saved game gets the same shapes back, and each neighbour gets the opposite
 * side, so a tab always meets a slot; sides on the border are flat. The pieces are dealt in
 * random order.
 */
public class BoardBuilder {

    public static List<PuzzlePiece> buildPieces(Context context, Bitmap levelBitmap, PieceGeometry geometry, int level, int columns, int rows) {
        Random shapes = new Random(Objects.hash(level, columns, rows));
        Side[][] rightSides = new Side[columns][rows];
        Side[][] bottomSides = new Side[columns][rows];
        List<PuzzlePiece> pieces = new ArrayList<>();

        Paint fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                Side top = y == 0 ? Side.FLAT : opposite(bottomSides[x][y - 1]);
                Side left = x == 0 ? Side.FLAT : opposite(rightSides[x - 1][y]);
                Side right = x == columns - 1 ? Side.FLAT : randomSide(shapes);
                Side bottom = y == rows - 1 ? Side.FLAT : randomSide(shapes);
                rightSides[x][y] = right;
                bottomSides[x][y] = bottom;

                Path path = geometry.buildPath(bottom, right, top, left);
                RectF bounds = new RectF();
                path.computeBounds(bounds, true);

                Bitmap mask = Bitmap.createBitmap((int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_8888);
                new Canvas(mask).drawPath(path, fillPaint);

                // The mask shape is filled with the part of the level image under it.
                Bitmap image = mask.copy(Bitmap.Config.ARGB_8888, true);
                new Canvas(image).drawBitmap(levelBitmap,
                        geometry.extension(left) - x * geometry.size,
                        geometry.extension(top) - y * geometry.size, imagePaint);

                pieces.add(new PuzzlePiece(context, x, y, image, mask, geometry, path, bottom, right, top, left));
            }
        }
        for (int i = pieces.size() - 1; i > 0; i--) {
            Collections.swap(pieces, i, RandomUtils.nextRandomInt(0, i));
        }
        return pieces;
    }

    private static Side randomSide(Random shapes) {
        return shapes.nextBoolean() ? Side.MALE : Side.FEMALE;
    }

    private static Side opposite(Side side) {
        return side == Side.MALE ? Side.FEMALE : Side.MALE;
    }
}
