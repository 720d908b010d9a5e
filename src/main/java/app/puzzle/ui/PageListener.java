package app.puzzle.ui;

/**
 * Model handed to a PageIndicator by the screen that owns the pages.
 */
public interface PageListener {
}
