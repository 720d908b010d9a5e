package app.model;

/**
 * A gap found in the panel column: the index of the piece below it, or -1 for none, and its size.
 */
public class GapResult {
    public final int gapAfterIndex;
    public final int gapSize;

    public GapResult(int gapAfterIndex, int gapSize) {
        this.gapAfterIndex = gapAfterIndex;
        this.gapSize = gapSize;
    }
}
