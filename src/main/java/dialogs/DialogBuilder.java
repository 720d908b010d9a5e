package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;

import com.galterio.myponypuzzle.activity.MainActivity;

/**
 * Builds the game's message dialogs: the message with an OK button, and an icon when imageId
 * names one.
 */
public class DialogBuilder {

    public static Dialog create(MainActivity activity, String message, int imageId, byte msgType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null);
        if (imageId != 0) {
            builder.setIcon(imageId);
        }
        return builder.create();
    }
}
