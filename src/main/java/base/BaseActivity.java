package base;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Base activity of the game, with control over how its window meets the screen's edges.
 */
public class BaseActivity extends Activity {

    private final WindowController windowController = new WindowController();

    public WindowController getWindowController() {
        return windowController;
    }

    /**
     * Lets the fullscreen window reach into a display cutout, so no black bar is left beside it.
     */
    public class WindowController {
        public void apply() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(attributes);
            }
        }
    }
}
