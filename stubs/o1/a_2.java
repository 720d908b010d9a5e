/*
 * Stand-in for the app store's review manager (the store library can't be had here): a() asks
 * for a review, b() launches the review flow.
 */
package o1;

import android.app.Activity;

import com.google.android.play.core.review.ReviewInfo;

public class a_2 {

    private final boolean available;

    public a_2(boolean available) {
        this.available = available;
    }

    public r1.d_2<ReviewInfo> a() {
        return new r1.d_2<>(available, available ? new ReviewInfo() : null);
    }

    public r1.d_2<Void> b(Activity activity, ReviewInfo info) {
        return new r1.d_2<>(true, null);
    }
}
