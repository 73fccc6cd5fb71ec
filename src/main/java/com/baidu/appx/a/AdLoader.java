/*
 * Drives one placement's ad loading, and is the callback target for AdCache, AdScheduler and
 * AdInfo. startLoading starts the scheduler, and requestAds fetches through AdNetwork with the
 * scheduler as receiver. filterAdList keeps the JSON entries the listener accepts, and
 * convertToAdInfos turns them into AdInfo objects. adsReceived either delivers at once or, for
 * types 3, 6 and 7, loads each item and lets onItemLoaded validate the complete batch. It also
 * reports ad events, grouping ids by ad group, and releases its helpers on destroy.
 */
package com.baidu.appx.a;

import android.app.Activity;

import com.baidu.appx.b.AdInfo;
import com.baidu.appx.c.AdItem;
import com.baidu.appx.h.AdNetwork;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdLoader
    implements AdCache.AdCacheCallback, AdScheduler.AdSchedulerCallback, AdInfo.AdInfoCallback
{
    /**
     * A single AdInfo whose json is swapped for each candidate in filterAdList, so raw entries can
     * be validated without building an AdInfo for each one.
     */
    private AdInfo reusableInfo = new AdInfo(null);
    /**
     * Chooses the behaviour in this class: types 0 and 6 get a 30000 timeout, types 3, 6 and 7
     * load assets per item, and type 7 also inherits top-level response fields.
     */
    public int adType;
    private AdCache adCache = new AdCache(this);
    public Activity activity;
    private ImageLoader imageLoader = new ImageLoader();
    public AdLoaderListener listener;
    public ArrayList loadedAds = null;
    public String placementId;
    private AdScheduler scheduler = new AdScheduler(this);

    /**
     * Copies each top-level key into target, overwriting any key of the same name there. Any
     * exception, such as a null target from optJSONObject, is swallowed, and the remaining keys
     * are skipped.
     */
    private void copyJson(JSONObject source, JSONObject target)
    {
        try
        {
            Iterator localIterator = source.keys();
            while (localIterator.hasNext())
            {
                String key = (String)localIterator.next();
                target.put(key, source.get(key));
            }
        }
        catch (Exception localException)
        {
        }
    }

    /**
     * Event 2 preloads the ad's image, 3 its cover and 5 its logo; every other event preloads
     * nothing.
     */
    private void preloadImage(AdInfo paramAdInfo, int eventType)
    {
        switch (eventType)
        {
        case 2:
            this.imageLoader.load(paramAdInfo.getImageUrl());
            break;
        case 3:
            this.imageLoader.load(paramAdInfo.getCoverUrl());
            break;
        case 5:
            this.imageLoader.load(paramAdInfo.getLogoUrl());
            break;
        default:
            break;
        }
    }

    @Override
    public Object convertToAdInfos(Object paramObject)
    {
        // An entry that is not a JSON object gives null from optJSONObject and still becomes an
        // AdInfo built from null.
        JSONArray localJSONArray = (JSONArray)paramObject;
        ArrayList localArrayList = new ArrayList();
        for (int i = 0; i < localJSONArray.length(); i++)
        {
            JSONObject localJSONObject = localJSONArray.optJSONObject(i);
            AdInfo localAdInfo = new AdInfo(localJSONObject);
            localArrayList.add(localAdInfo);
        }
        return localArrayList;
    }

    @Override
    public Object filterAdList(JSONObject paramJSONObject)
    {
        Object localObject = null;
        if (paramJSONObject != null)
        {
            JSONArray adList = paramJSONObject.optJSONArray("adlist");
            if ((adList != null) && (adList.length() > 0))
            {
                if (7 == this.adType)
                {
                    // splash ads inherit the top-level response fields
                    paramJSONObject.remove("adlist");
                    for (int i = 0; i < adList.length(); i++)
                        copyJson(paramJSONObject, adList.optJSONObject(i));
                }
                JSONArray localJSONArray = new JSONArray();
                for (int j = 0; j < adList.length(); j++)
                {
                    JSONObject localJSONObject = adList.optJSONObject(j);
                    this.reusableInfo.json = localJSONObject;
                    if (this.listener.isValidAdInfo(this.reusableInfo, false))
                        localJSONArray.put(localJSONObject);
                }
                if (localJSONArray.length() > 0)
                    localObject = localJSONArray;
            }
        }
        return localObject;
    }

    @Override
    public Activity getActivity(AdCache paramAdCache)
    {
        return this.activity;
    }

    @Override
    public long getTimeout(int paramInt)
    {
        long l;
        switch (this.adType)
        {
        case 0:
        case 6:
            l = 30000L;
            break;
        default:
            l = 0L;
            break;
        }
        return l;
    }

    @Override
    public void multipleAdsLoaded(Object adInfos, boolean success)
    {
        // On failure, loadedAds keeps its earlier value, possibly null, and the listener receives
        // that old list together with false.
        if (success)
            this.loadedAds = (ArrayList)adInfos;
        this.listener.multipleAdDidLoad(this.loadedAds, success);
    }

    @Override
    public void onAdEvent(AdItem paramAdItem, int eventType)
    {
        reportAdEvent((AdInfo)paramAdItem, eventType);
    }

    @Override
    public void onItemLoaded(int requestCode, AdInfo paramAdInfo, Object tag)
    {
        // The tag is the AdBatch that adsReceived passed to each item. With a batch of 3, the
        // first two calls only count. The third validates every ad with assetsLoaded true and
        // records 1 or 0 in validState. After destroy, the null listener or scheduler ends the
        // call here.
        AdBatch localAdBatch = (AdBatch)tag;
        localAdBatch.loadedCount = (1 + localAdBatch.loadedCount);
        if ((localAdBatch.loadedCount < localAdBatch.ads.size()) || (this.listener == null) || (this.scheduler == null))
            return;
        ArrayList localArrayList = localAdBatch.ads;
        int validCount = 0;
        for (int n = 0; n < localArrayList.size(); n++)
        {
            AdInfo localAdInfo = (AdInfo)localArrayList.get(n);
            int valid = this.listener.isValidAdInfo(localAdInfo, true) ? 1 : 0;
            localAdInfo.validState = valid;
            validCount += valid;
        }
        // keep only the valid ads when some, but not all, are valid
        if ((validCount > 0) && (validCount < localArrayList.size()))
        {
            int j = 0;
            while (j < localArrayList.size())
            {
                if (((AdInfo)localArrayList.get(j)).validState <= 0)
                {
                    localArrayList.remove(j);
                    continue;
                }
                j++;
            }
        }
        // Example: with 3 ads of which 1 is valid, two are removed and one ad is delivered with
        // true. If none are valid, the full list is delivered with false, and if all are valid it
        // is delivered unchanged.
        this.scheduler.deliver(localArrayList, validCount > 0);
    }

    public void reportAdEvent(AdInfo paramAdInfo, int eventType)
    {
        preloadImage(paramAdInfo, eventType);
        uploadAdEvent(paramAdInfo.getAdGroup(), paramAdInfo.getEventId(), eventType);
    }

    /**
     * Runs of adjacent ads sharing an ad group become one upload with comma-joined event ids.
     * Groups A, A, B, A upload (A, "e1,e2"), then (B, "e3"), then (A, "e4"). An empty list uploads
     * nothing.
     */
    public void reportAds(ArrayList paramArrayList, int eventType)
    {
        StringBuilder localStringBuilder = new StringBuilder(32);
        String adGroup = "";
        Iterator localIterator = paramArrayList.iterator();
        while (localIterator.hasNext())
        {
            AdInfo localAdInfo = (AdInfo)localIterator.next();
            preloadImage(localAdInfo, eventType);
            if (adGroup.length() <= 0)
            {
                adGroup = localAdInfo.getAdGroup();
                localStringBuilder.append(localAdInfo.getEventId());
                continue;
            }
            if (adGroup.compareTo(localAdInfo.getAdGroup()) == 0)
            {
                localStringBuilder.append(",").append(localAdInfo.getEventId());
                continue;
            }
            uploadAdEvent(adGroup, localStringBuilder.toString(), eventType);
            adGroup = localAdInfo.getAdGroup();
            // Resets the builder so it holds only the new group's first id.
            localStringBuilder.replace(0, localStringBuilder.length(), localAdInfo.getEventId());
        }
        if (adGroup.length() > 0)
            uploadAdEvent(adGroup, localStringBuilder.toString(), eventType);
    }

    @Override
    public void requestAds()
    {
        AdNetwork.fetch(this.placementId, this.adType, this.scheduler);
    }

    public void startLoading()
    {
        this.scheduler.start();
    }

    /**
     * The upload is passed no callback. The listener is told right after the call returns, and it
     * receives the group and event type but not the ids.
     */
    public void uploadAdEvent(String adGroup, String eventIds, int eventType)
    {
        AdNetwork.uploadEvent(adGroup, eventIds, eventType, null);
        this.listener.didUploadAdEventId(adGroup, eventType);
    }

    @Override
    public void adsReceived(Object paramObject)
    {
        String kind;
        int requestCode;
        switch (this.adType)
        {
        case 3:
            kind = "Intersti";
            requestCode = 1;
            break;
        case 6:
            kind = "Appwall";
            requestCode = 3;
            break;
        case 7:
            kind = "Splash";
            requestCode = 1;
            break;
        default:
            this.scheduler.deliver(paramObject, true);
            return;
        }
        ArrayList localArrayList = (ArrayList)paramObject;
        AdBatch localAdBatch = new AdBatch(localArrayList);
        Iterator localIterator = localArrayList.iterator();
        while (localIterator.hasNext())
        {
            AdInfo localAdInfo = (AdInfo)localIterator.next();
            localAdInfo.validState = 0;
            localAdInfo.load(requestCode, kind, this, localAdBatch);
        }
    }

    public boolean hasLoadedAds()
    {
        return (this.loadedAds != null) && (this.loadedAds.size() > 0);
    }

    /**
     * After this, late calls to onItemLoaded and scheduleRefresh stop at their null checks on
     * listener and scheduler.
     */
    public void destroy()
    {
        if (this.scheduler != null)
            this.scheduler.destroy();
        if (this.adCache != null)
            this.adCache.destroy();
        if (this.imageLoader != null)
            this.imageLoader.release();
        this.activity = null;
        this.listener = null;
        this.scheduler = null;
        this.adCache = null;
        this.imageLoader = null;
    }

    /**
     * Converts seconds to the scheduler's unit by multiplying by 1000, so 400 becomes 400000. Zero
     * or negative values are ignored.
     */
    public void scheduleRefresh(long seconds)
    {
        if ((seconds > 0L) && (this.scheduler != null))
            this.scheduler.schedule(1000L * seconds);
    }

    public void cacheAds(AdItem paramAdItem, boolean open)
    {
        this.adCache.cache(paramAdItem, open);
    }
}
