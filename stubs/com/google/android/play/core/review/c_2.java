/*
 * Stand-in for the app store's review manager factory (the store library can't be had here).
 * Reviews are unavailable, so the request completes unsuccessfully, unless a test's own call to
 * setReviewAvailable says otherwise.
 */
package com.google.android.play.core.review;

import android.content.Context;

public class c_2 {

    private static boolean reviewAvailable;

    public static void setReviewAvailable(boolean available) {
        reviewAvailable = available;
    }

    public static o1.a_2 a(Context context) {
        return new o1.a_2(reviewAvailable);
    }
}
