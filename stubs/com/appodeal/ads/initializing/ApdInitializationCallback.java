/*
 * Stand-in for the ad network SDK's initialization listener (the real SDK can't be had here).
 */
package com.appodeal.ads.initializing;

import java.util.List;

public interface ApdInitializationCallback {
    void onInitializationFinished(List<ApdInitializationError> errors);
}
