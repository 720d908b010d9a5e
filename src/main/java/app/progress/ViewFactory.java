package app.progress;

import android.content.Context;
import android.view.View;

import com.explorestack.iab.utils.IabElementStyle;

/**
 * Makes one clickable view from a style and keeps both for later updates.
 */
public abstract class ViewFactory<V extends View> {

    private final View.OnClickListener onClickListener;

    protected IabElementStyle style;                 // the style asked for, as given
    protected V view;                                // the view made from its resolved style

    public ViewFactory(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public abstract V createView(Context context, IabElementStyle style);

    public abstract IabElementStyle resolveStyle(Context context, IabElementStyle style);

    /**
     * Makes the view from the resolved style and makes it clickable. The given style is kept, so
     * updates still see its own name, e.g. "text-reverse".
     */
    public V create(Context context, IabElementStyle style) {
        this.style = style;
        view = createView(context, resolveStyle(context, style));
        view.setOnClickListener(onClickListener);
        return view;
    }
}
