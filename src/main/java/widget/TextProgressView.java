package widget;

import android.content.Context;
import android.widget.TextView;

/**
 * Shows a count of seconds as text.
 */
public class TextProgressView extends TextView {

    public TextProgressView(Context context) {
        super(context);
    }

    public void setRemaining(int seconds) {
        setText(String.valueOf(seconds));
    }
}
