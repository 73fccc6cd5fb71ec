/*
 * Acts as an AdLoader that is its own listener. An ad passes only with non-empty title,
 * description, icon, click and impression URLs, and, once assets are loaded, a non-empty video
 * URL. After a successful load, the result is split into one list for ad type 4 and one for type
 * 5.
 */
package com.baidu.appx.a;

import com.baidu.appx.b.AdInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class AdSorter extends AdLoader
    implements AdLoaderListener
{
    public ArrayList typeFiveAds = new ArrayList();
    public ArrayList typeFourAds = new ArrayList();

    public AdSorter()
    {
        this.listener = this;
    }

    @Override
    public void didUploadAdEventId(String adGroup, int eventType)
    {
    }

    @Override
    public boolean isValidAdInfo(AdInfo paramAdInfo, boolean assetsLoaded)
    {
        // In the raw-JSON check (assetsLoaded false) the video URL is not required, so an ad
        // without a video can pass filterAdList and then fail in onItemLoaded.
        int videoOk = assetsLoaded ? (paramAdInfo.getVideoUrl().length() > 0 ? 1 : 0) : 1;
        return (paramAdInfo.getTitle().length() > 0) && (paramAdInfo.getDesc().length() > 0) && (paramAdInfo.getIconUrl().length() > 0) && (paramAdInfo.getClickUrl().length() > 0) && (paramAdInfo.getImpressionUrl().length() > 0) && (videoOk != 0);
    }

    @Override
    public void multipleAdDidLoad(ArrayList paramArrayList, boolean success)
    {
        if (success)
        {
            // The lists are cleared only on success, so a failed load keeps the previous split.
            // Ads of any type other than 4 or 5 are left out of both lists.
            this.typeFiveAds.clear();
            this.typeFourAds.clear();
            Iterator localIterator = paramArrayList.iterator();
            while (localIterator.hasNext())
            {
                AdInfo localAdInfo = (AdInfo)localIterator.next();
                switch (localAdInfo.getAdType())
                {
                case 4:
                    this.typeFourAds.add(localAdInfo);
                    break;
                case 5:
                    this.typeFiveAds.add(localAdInfo);
                    break;
                default:
                    break;
                }
            }
        }
    }
}
