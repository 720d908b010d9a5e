/*
 * Stand-in for the ad network SDK's initialization error (the real SDK can't be had here).
 */
package com.appodeal.ads.initializing;

public class ApdInitializationError extends Exception {
}
