/*
 * Stand-in for the ad network's SDK entry point (the real SDK can't be had here). It keeps the
 * settings it is given and never has an ad loaded unless a test's own call to setLoaded says so;
 * show then reports the ad shown and closed.
 */
package com.appodeal.ads;

import android.app.Activity;

import com.appodeal.ads.initializing.ApdInitializationCallback;
import com.appodeal.ads.initializing.ApdInitializationError;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class Appodeal {

    public static final Set<String> disabledNetworks = new HashSet<>();
    public static boolean mutedIfCallsMuted;
    public static Boolean childDirected;
    public static String initializedKey;
    private static boolean loaded;
    private static InterstitialCallbacks interstitialCallbacks;

    public static void setLoaded(boolean isLoaded) {
        loaded = isLoaded;
    }

    public static void disableNetwork(String network) {
        disabledNetworks.add(network);
    }

    public static void muteVideosIfCallsMuted(boolean mute) {
        mutedIfCallsMuted = mute;
    }

    public static void setChildDirectedTreatment(Boolean value) {
        childDirected = value;
    }

    public static void initialize(Activity activity, String appKey, int adTypes, ApdInitializationCallback callback) {
        initializedKey = appKey;
        callback.onInitializationFinished(new ArrayList<ApdInitializationError>());
    }

    public static boolean isLoaded(int adTypes) {
        return loaded;
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }

    public static boolean show(Activity activity, int adTypes) {
        if (!loaded) {
            return false;
        }
        loaded = false;
        if (interstitialCallbacks != null) {
            interstitialCallbacks.onInterstitialShown();
            interstitialCallbacks.onInterstitialClosed();
        }
        return true;
    }
}
