/*
 * Called by SplashAdLoaderListener after every splash load, including failed loads.
 */
package com.baidu.appx;

/**
 * Told once a splash ad load ends: loaded is true when ads are ready to show.
 */
public interface BDSplashAd$SplashAdListener
{
    void onAdLoaded(boolean loaded);
}
