package app.progress;

import android.content.Context;
import android.view.View;

import com.explorestack.iab.utils.IabElementStyle;

import widget.CircularProgressView;
import widget.LinearProgressView;
import widget.TextProgressView;

/**
 * Factory class for creating and managing progress views.
 * Supports text, circular, and linear progress displays.
 */
public class ProgressViewFactory extends ViewFactory<View> {
    public ProgressViewFactory(View.OnClickListener onClickListener) {
        super(onClickListener);
    }

    @Override
    public View createView(Context context, IabElementStyle style) {
        // The plain name and its "-reverse" form share one view class. Any other name falls
        // through to the linear bar.
        if ("text".equals(style.x()) || "text-reverse".equals(style.x())) {
            return new TextProgressView(context);
        } else if ("circular".equals(style.x()) || "circular-reverse".equals(style.x())) {
            return new CircularProgressView(context);
        }
        return new LinearProgressView(context);
    }

    @Override
    public IabElementStyle resolveStyle(Context context, IabElementStyle style) {
        // A null or unrecognised style resolves to DEFAULT_STYLE.
        if (style != null) {
            if ("text".equals(style.x()) || "text-reverse".equals(style.x())) {
                return ProgressStyles.TEXT_STYLE;
            } else if ("circular".equals(style.x()) || "circular-reverse".equals(style.x())) {
                return ProgressStyles.CIRCULAR_STYLE;
            }
        }
        return ProgressStyles.DEFAULT_STYLE;
    }

    /**
     * Updates the progress view with current progress values.
     */
    public void updateProgress(float progress, int currentTime, int totalDuration) {
        if (style == null) {
            return;
        }

        // Reverse styles show the remaining time instead of the elapsed time
        boolean isReverseStyle = style.x() != null && style.x().endsWith("reverse");

        if (view instanceof TextProgressView) {
            TextProgressView textView = (TextProgressView) view;
            // With no known total there is nothing to count, so the text is cleared.
            if (totalDuration == 0) {
                textView.setText("");
            } else {
                // Reverse styles count down: total 30 with current 12 shows 18, and forward shows
                // 12. The countdown's floor of 1 keeps the last second visible, so 30 of 30 in
                // reverse shows 1, not 0, while forward starts at 0.
                int remainingOrCurrent = isReverseStyle ? Math.max(1, totalDuration - currentTime) : currentTime;
                textView.setRemaining(remainingOrCurrent);
            }
        } else if (view instanceof CircularProgressView) {
            CircularProgressView circularView = (CircularProgressView) view;
            if (isReverseStyle) {
                // A zero total yields 0. Otherwise the remaining time is floored at 1, as in the
                // text view.
                int remaining = totalDuration == 0 ? 0 : Math.max(1, totalDuration - currentTime);
                circularView.update(progress, remaining);
            } else {
                // Forward circular mode passes the complement of progress, so 25 becomes 75.
                // Reverse mode passes progress unchanged.
                circularView.update(100 - progress, currentTime);
            }
        } else if (view instanceof LinearProgressView) {
            LinearProgressView linearView = (LinearProgressView) view;
            linearView.setProgress(isReverseStyle ? 100 - progress : progress);
        }
    }
}
