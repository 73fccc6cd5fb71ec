/*
 * Connects AdLoaderListener callbacks to a BDSplashAd. It checks each entry, saves a successful
 * result through saveCache, and then notifies the app's listener in every case.
 */
package com.baidu.appx;

import com.baidu.appx.a.AdLoaderListener;
import com.baidu.appx.b.AdInfo;
import com.baidu.appx.i.Logger;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A splash ad shows its image and opens its click URL; after loading, its image must be stored.
 */
class SplashAdLoaderListener implements AdLoaderListener
{
    private final BDSplashAd splashAd;

    SplashAdLoaderListener(BDSplashAd paramBDSplashAd)
    {
        this.splashAd = paramBDSplashAd;
    }

    @Override
    public void didUploadAdEventId(String adGroup, int eventType)
    {
    }

    @Override
    public boolean isValidAdInfo(AdInfo paramAdInfo, boolean assetsLoaded)
    {
        // Before assets load (assetsLoaded false) only the URLs are checked. Afterwards the image
        // must also exist in ImageLoader's disk cache, so an ad whose image download failed is
        // dropped.
        return (paramAdInfo.getImageUrl().length() > 0) && (paramAdInfo.getClickUrl().length() > 0)
                && (!assetsLoaded || paramAdInfo.isImageLoaded());
    }

    @Override
    public void multipleAdDidLoad(ArrayList paramArrayList, boolean success)
    {
        if (success)
        {
            try
            {
                this.splashAd.saveCache(paramArrayList);
            }
            catch (IOException e)
            {
                // A failed save is only logged, and the listener is still told the load succeeded.
                Logger.log("splash cache not saved: " + e);
            }
        }
        // Also runs on failure, so the app hears exactly once per load.
        if (this.splashAd.listener != null)
            this.splashAd.listener.onAdLoaded(success);
    }
}
