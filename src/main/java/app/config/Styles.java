package app.config;

/**
 * Look of the dialogs' buttons, and the app's store name.
 */
public class Styles {
    /**
     * The same press effect as the menu's buttons.
     */
    public static float clickEffect = app.styles.Styles.buttonStyle;

    public static String packageName = "com.galterio.myponypuzzle";
}
