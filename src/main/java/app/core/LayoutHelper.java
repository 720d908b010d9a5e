package app.core;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.puzzle.ui.ClickListener;

import com.galterio.myponypuzzle.activity.MainActivity;

/**
 * Places views in RelativeLayouts by size and left/top margins, and wires up buttons.
 */
public class LayoutHelper {

    public static void place(View view, int width, int height, int x, int y) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.leftMargin = x;
        params.topMargin = y;
        view.setLayoutParams(params);
    }

    public static void setBounds(View view, int width, int height, int x, int y) {
        place(view, width, height, x, y);
    }

    public static void placeView(View view, int width, int height, int x, int y) {
        place(view, width, height, x, y);
    }

    public static void placeText(View view, int width, int height, int x, int y) {
        place(view, width, height, x, y);
    }

    /**
     * Places a view at the size of the bitmap it shows.
     */
    public static void placeCentered(View view, Bitmap bitmap, int x, int y) {
        place(view, bitmap.getWidth(), bitmap.getHeight(), x, y);
    }

    /**
     * Stretches a text across its parent at y, so its gravity places it across.
     */
    public static void layoutText(TextView view, int y, boolean singleLine) {
        view.setSingleLine(singleLine);
        place(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, 0, y);
    }

    public static void placeAtTop(TextView view, int y, boolean singleLine) {
        layoutText(view, y, singleLine);
    }

    /**
     * Makes overlay dim the whole screen, with the dialog background at its centre; returns the
     * dialog's layout. Taps on the background are consumed, so they never reach the overlay.
     */
    public static RelativeLayout addDialog(MainActivity activity, RelativeLayout overlay) {
        Bitmap bitmap = GameAssets.settingsDialogBackground;
        place(overlay, MainActivity.viewWidth, MainActivity.viewHeight, 0, 0);
        overlay.setBackgroundColor(GameAssets.overlayColor);
        RelativeLayout content = new RelativeLayout(activity);
        overlay.addView(content);
        place(content, bitmap.getWidth(), bitmap.getHeight(),
                (MainActivity.viewWidth - bitmap.getWidth()) / 2, (MainActivity.viewHeight - bitmap.getHeight()) / 2);
        ImageView background = new ImageView(activity);
        background.setImageBitmap(bitmap);
        background.setClickable(true);
        content.addView(background);
        place(background, bitmap.getWidth(), bitmap.getHeight(), 0, 0);
        return content;
    }

    /**
     * Adds a line of white text across a dialog, centred, its top at y.
     */
    public static TextView addDialogText(MainActivity activity, RelativeLayout content, String text, int textSize, int y) {
        TextView view = new TextView(activity);
        view.setTypeface(GameAssets.font);
        view.setTextColor(-1);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setText(text);
        content.addView(view);
        placeAtTop(view, y, true);
        return view;
    }

    /**
     * Moves a view placed by margins by dx, dy.
     */
    public static void moveView(View view, int dx, int dy) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.leftMargin += dx;
        params.topMargin += dy;
        view.setLayoutParams(params);
    }

    public static void slide(View view, int dx, int dy) {
        moveView(view, dx, dy);
    }

    /**
     * Sends a piece pinned in its slot behind the other pieces, so loose pieces stay on top.
     */
    public static void snapBack(View piece) {
        ViewGroup parent = (ViewGroup) piece.getParent();
        parent.removeView(piece);
        parent.addView(piece, 0);
    }

    /**
     * The view shrinks to pressedScale while pressed; a click then goes to the listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void attachClick(MainActivity activity, View view, final float pressedScale, final ClickListener listener) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    v.setScaleX(pressedScale);
                    v.setScaleY(pressedScale);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    v.setScaleX(1f);
                    v.setScaleY(1f);
                }
                return false;
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }

    public static void addClickHandler(MainActivity activity, View view, float style, ClickListener listener) {
        attachClick(activity, view, style, listener);
    }
}
