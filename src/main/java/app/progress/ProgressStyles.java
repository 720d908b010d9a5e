package app.progress;

import com.explorestack.iab.utils.IabElementStyle;

/**
 * The styles ProgressViewFactory resolves to, one for each view it makes.
 */
class ProgressStyles {

    static final IabElementStyle TEXT_STYLE = new IabElementStyle("text");
    static final IabElementStyle CIRCULAR_STYLE = new IabElementStyle("circular");
    static final IabElementStyle DEFAULT_STYLE = new IabElementStyle("linear");
}
