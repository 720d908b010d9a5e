package app.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens store and web pages in whatever app handles them.
 */
public class StoreLauncher {

    private static final String DEVELOPER_PAGE = "https://www.appmaker.example";

    public static void openDeveloperPage(Activity activity) {
        openStoreUrl(activity, DEVELOPER_PAGE, null);
    }

    /**
     * Opens the app's page in the store app, or on the store's web site when no store app is
     * installed.
     */
    public static void rateApp(Activity activity, String packageName) {
        openStoreUrl(activity, "market://details?id=" + packageName,
                "https://play.google.com/store/apps/details?id=" + packageName);
    }

    /**
     * Opens url; when nothing can show it, opens fallbackUrl instead, if one is given.
     */
    public static void openStoreUrl(Activity activity, String url, String fallbackUrl) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            if (fallbackUrl != null) {
                openStoreUrl(activity, fallbackUrl, null);
            }
        }
    }
}
