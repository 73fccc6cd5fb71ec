/*
 * Callbacks AdLoader makes to its owner: validation (before and after assets load), batch results
 * and event uploads.
 */
package com.baidu.appx.a;

import com.baidu.appx.b.AdInfo;

import java.util.ArrayList;

public interface AdLoaderListener
{
    public void didUploadAdEventId(String adGroup, int eventType);

    public boolean isValidAdInfo(AdInfo paramAdInfo, boolean assetsLoaded);

    public void multipleAdDidLoad(ArrayList paramArrayList, boolean success);
}
