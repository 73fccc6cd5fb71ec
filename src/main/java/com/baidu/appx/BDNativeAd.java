/*
 * Wraps an AdLoader set to ad type 0 behind a small public API. The constructor initialises
 * BaiduAppX with the app key and gives the loader its activity, placement and a
 * NativeAdLoaderListener. loadAd starts the loader, and destroy releases it.
 */
package com.baidu.appx;

import android.app.Activity;

import com.baidu.appx.a.AdLoader;

import java.util.ArrayList;

public class BDNativeAd
{
    public static final int AdClickTypeDownloadApp = 0;
    public static final int AdClickTypeOpenUrl = 1;
    ArrayList adInfos = new ArrayList();
    AdLoader loader = new AdLoader();

    public BDNativeAd(Activity paramActivity, String appKey, String placementId)
    {
        BaiduAppX.init(paramActivity.getApplicationContext(), appKey);
        this.loader.activity = paramActivity;
        this.loader.placementId = placementId;
        this.loader.adType = 0;
        this.loader.listener = new NativeAdLoaderListener(this);
    }

    public void destroy()
    {
        // Because of the null check, a second destroy does nothing.
        if (this.loader != null)
        {
            this.loader.destroy();
            this.loader = null;
        }
    }

    public ArrayList getAdInfos()
    {
        return this.adInfos;
    }

    /**
     * True once adInfos holds at least one entry; this class only reads that list.
     */
    public boolean isLoaded()
    {
        return this.adInfos.size() > 0;
    }

    public void loadAd()
    {
        this.loader.startLoading();
    }
}
