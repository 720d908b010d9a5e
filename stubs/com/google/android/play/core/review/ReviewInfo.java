/*
 * Stand-in for the app store's review token (the store library can't be had here).
 */
package com.google.android.play.core.review;

public class ReviewInfo {
}
