package app.model;

import android.graphics.Path;

import com.galterio.myponypuzzle.model.Side;

/**
 * Piece measures at one scale. A piece body is a square of size pixels; a male side adds a tab
 * reaching maleEdge past the body, a female side cuts the same tab into it and adds nothing.
 */
public class PieceGeometry {

    private static final int BASE_SIZE = 100;
    private static final float BASE_TAB = 24f;

    public final int size;
    public final int cellSize;
    public final float maleEdge;
    public final float femaleEdge;
    public final float maleOffset;
    public final float femaleOffset;

    public PieceGeometry(float scale) {
        size = (int) (BASE_SIZE * scale);
        cellSize = size;
        maleEdge = BASE_TAB * scale;
        femaleEdge = 0f;
        maleOffset = maleEdge;
        femaleOffset = femaleEdge;
    }

    public static int getBaseSize() {
        return BASE_SIZE;
    }

    /**
     * How far a side reaches past the body.
     */
    public float extension(Side side) {
        return side == Side.MALE ? maleOffset : side == Side.FEMALE ? femaleOffset : 0f;
    }

    /**
     * Outline of a piece, clockwise from the body's top-left corner, placed so that its bounds
     * start at 0,0.
     */
    public Path buildPath(Side bottom, Side right, Side top, Side left) {
        float x = extension(left);
        float y = extension(top);
        Path path = new Path();
        path.moveTo(x, y);
        addSide(path, x, y, 1, 0, 0, -1, top);
        addSide(path, x + size, y, 0, 1, 1, 0, right);
        addSide(path, x + size, y + size, -1, 0, 0, 1, bottom);
        addSide(path, x, y + size, 0, -1, -1, 0, left);
        path.close();
        return path;
    }

    /**
     * One side from (x, y) along (dx, dy); a tab bulges along the outward normal (nx, ny) for a
     * male side and against it for a female one.
     */
    private void addSide(Path path, float x, float y, int dx, int dy, int nx, int ny, Side side) {
        float s = size;
        if (side != Side.FLAT) {
            float t = side == Side.MALE ? maleEdge : -maleEdge;
            path.lineTo(x + dx * 0.35f * s, y + dy * 0.35f * s);
            path.cubicTo(x + dx * 0.3f * s + nx * t / 2, y + dy * 0.3f * s + ny * t / 2,
                    x + dx * 0.3f * s + nx * t, y + dy * 0.3f * s + ny * t,
                    x + dx * 0.5f * s + nx * t, y + dy * 0.5f * s + ny * t);
            path.cubicTo(x + dx * 0.7f * s + nx * t, y + dy * 0.7f * s + ny * t,
                    x + dx * 0.7f * s + nx * t / 2, y + dy * 0.7f * s + ny * t / 2,
                    x + dx * 0.65f * s, y + dy * 0.65f * s);
        }
        path.lineTo(x + dx * s, y + dy * s);
    }
}
