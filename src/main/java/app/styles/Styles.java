package app.styles;

/**
 * Look of the menu's buttons.
 */
public class Styles {
    /**
     * Scale a button shrinks to while it is pressed.
     */
    public static float buttonStyle = 0.9f;
}
