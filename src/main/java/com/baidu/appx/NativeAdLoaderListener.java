/*
 * Connects AdLoaderListener callbacks to a BDNativeAd. It rejects ads that lack any of their texts
 * or URLs, and after a successful load it replaces the native ad's whole list.
 */
package com.baidu.appx;

import com.baidu.appx.a.AdLoaderListener;
import com.baidu.appx.b.AdInfo;

import java.util.ArrayList;

/**
 * A native ad shows its title, description and icon, and opens its click URL.
 */
class NativeAdLoaderListener implements AdLoaderListener
{
    private final BDNativeAd nativeAd;

    NativeAdLoaderListener(BDNativeAd paramBDNativeAd)
    {
        this.nativeAd = paramBDNativeAd;
    }

    @Override
    public void didUploadAdEventId(String adGroup, int eventType)
    {
    }

    @Override
    public boolean isValidAdInfo(AdInfo paramAdInfo, boolean assetsLoaded)
    {
        // All four fields must be non-empty. AdInfo returns an empty string for a missing key, so
        // an entry without any one of them fails. assetsLoaded is not used because a native ad
        // needs no stored image.
        return (paramAdInfo.getTitle().length() > 0) && (paramAdInfo.getDesc().length() > 0)
                && (paramAdInfo.getIconUrl().length() > 0) && (paramAdInfo.getClickUrl().length() > 0);
    }

    @Override
    public void multipleAdDidLoad(ArrayList paramArrayList, boolean success)
    {
        // On failure the previous list stays as it was.
        if (success)
        {
            this.nativeAd.adInfos.clear();
            this.nativeAd.adInfos.addAll(paramArrayList);
        }
    }
}
