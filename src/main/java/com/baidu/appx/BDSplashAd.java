/*
 * Builds a splash ad loader (ad type 7) that begins with the ad list and timestamp it last saved
 * to a file under the storage root. Reading that file accepts only a fixed set of class names,
 * drops null or invalid entries, and discards the whole list once its age passes the first ad's
 * lifetime. The same check also schedules the loader's next refresh. saveCache writes the list
 * followed by the current Date, which is the order loadCache reads them back. showAd hands the
 * whole loader to a SplashAdView inside a BDActivity.
 */
package com.baidu.appx;

import android.app.Activity;

import com.baidu.appx.a.AdLoader;
import com.baidu.appx.b.AdInfo;
import com.baidu.appx.i.ActivityUtils;
import com.baidu.appx.i.StorageUtils;
import com.baidu.appx.ui.SplashAdView;
import com.baidu.appx.uikit.BDActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;

public class BDSplashAd
{
    /**
     * Computed once, when the class is initialised. loadCache reads this file and saveCache
     * overwrites it.
     */
    private static final String cacheFilePath = StorageUtils.getStorageRoot() + File.separator + "splashAdInfos.dat";
    private AdLoader loader = new AdLoader();
    BDSplashAd$SplashAdListener listener = null;

    public BDSplashAd(Activity paramActivity, String appKey, String placementId)
    {
        BaiduAppX.init(paramActivity.getApplicationContext(), appKey);
        this.loader.adType = 7;
        this.loader.activity = paramActivity;
        this.loader.placementId = placementId;
        // A missing or rejected cache file throws here. loadedAds then stays null, the trace is
        // printed and construction goes on, so the first loadAd starts from an empty loader.
        try {
			this.loader.loadedAds = loadCache();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        this.loader.listener = new SplashAdLoaderListener(this);
    }

    /**
     * Reads two objects in a fixed order: first the ad list, then the Date saved with it. Returns
     * null when the list has expired. The FileInputStream is closed in every case, while the
     * ObjectInputStream is closed only on the success path.
     */
    @SuppressWarnings("unchecked")
	private ArrayList loadCache()
            throws IOException, ClassNotFoundException
    {
        FileInputStream localFileInputStream = new FileInputStream(cacheFilePath);
        try
        {
            ObjectInputStream localObjectInputStream = new ObjectInputStream(localFileInputStream)
            {
                // Any class name that isCacheClass rejects stops deserialisation with
                // InvalidClassException before the class is loaded. Dynamic proxy classes are
                // always rejected.
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException
                {
                    if (!isCacheClass(desc.getName()))
                        throw new InvalidClassException(desc.getName(), "unexpected class in splash ad cache");
                    return super.resolveClass(desc);
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces)
                        throws IOException, ClassNotFoundException
                {
                    throw new InvalidClassException("proxy", "unexpected class in splash ad cache");
                }
            };
            ArrayList localObject = (ArrayList <AdInfo>)localObjectInputStream.readObject();
            if (localObject != null)
            {
                // drop null or invalid entries; the index only advances past kept entries
                int i = 0;
                while (i < localObject.size())
                {
                    AdInfo localAdInfo = (AdInfo)localObject.get(i);
                    if ((localAdInfo != null) && (localAdInfo.isValid()))
                    {
                        i++;
                        continue;
                    }
                    localObject.remove(i);
                }
            }
            // Filtering happens before this check, so the lifetime used is that of the first entry
            // that was kept. An expired list becomes null, and the loader starts empty.
            if (isCacheExpired(localObject, (Date)localObjectInputStream.readObject()))
                localObject = null;
            localObjectInputStream.close();
            return localObject;
        }
        finally
        {
            localFileInputStream.close();
        }
    }

    /**
     * Accepts four kinds of name: two-character array names such as "[I", any name under
     * com.baidu.appx., classes directly in java.lang, and exactly ArrayList and Date. For example,
     * java.lang.Integer passes, but java.lang.reflect.Proxy fails because a dot follows the
     * "java.lang." prefix. "[Ljava.lang.String;" also fails because it is longer than two
     * characters.
     */
    private static boolean isCacheClass(String name)
    {
        if (name.length() == 2 && name.charAt(0) == '[')
            return true;
        if (name.startsWith("com.baidu.appx."))
            return true;
        if (name.startsWith("java.lang.") && name.indexOf('.', "java.lang.".length()) < 0)
            return true;
        return name.equals("java.util.ArrayList") || name.equals("java.util.Date");
    }

    /**
     * Age and lifetime are compared in seconds. Example: with a lifetime of 600 and a save made
     * 200 s ago, the list is not expired and a refresh is due in 400 s. A save made 900 s ago is
     * expired, and the refresh comes after 1 s. When the age equals the lifetime, the delay is 0,
     * which scheduleRefresh ignores. A null or empty list schedules nothing and counts as not
     * expired.
     */
    private boolean isCacheExpired(ArrayList paramArrayList, Date paramDate)
    {
        boolean expired = false;
        if ((paramArrayList != null) && (paramArrayList.size() > 0))
        {
            long lifetime = ((AdInfo)paramArrayList.get(0)).getLifetime();
            long age = (System.currentTimeMillis() - paramDate.getTime()) / 1000L;
            long refreshDelay = age - lifetime > 0L ? 1L : lifetime - age;
            expired = age - lifetime > 0L;
            this.loader.scheduleRefresh(refreshDelay);
        }
        return expired;
    }

	/**
	 * Each call replaces the whole file. The list must be written before the Date because
	 * loadCache reads them in that order.
	 */
	final void saveCache(Object object)
            throws IOException
    {
        FileOutputStream localFileOutputStream = new FileOutputStream(cacheFilePath);
        try
        {
            ObjectOutputStream localObjectOutputStream = new ObjectOutputStream(localFileOutputStream);
            localObjectOutputStream.writeObject(object);
            localObjectOutputStream.writeObject(new Date());
            localObjectOutputStream.close();
        }
        finally
        {
            localFileOutputStream.close();
        }
    }

    /**
     * Safe to repeat because of the null check. Afterwards, listener and loader are both null.
     */
    public void destroy()
    {
        if (this.loader != null)
            this.loader.destroy();
        this.loader = null;
        this.listener = null;
    }

    public boolean isLoaded()
    {
        return this.loader.hasLoadedAds();
    }

    public void loadAd()
    {
        this.loader.startLoading();
    }

    public void setAdListener(BDSplashAd$SplashAdListener paramAdListener)
    {
        this.listener = paramAdListener;
    }

    /**
     * Returns false without showing anything unless the loader holds at least one ad and its
     * activity is not finishing.
     */
    public boolean showAd()
    {
        boolean shown = false;
        if ((isLoaded()) && (!ActivityUtils.isFinishing(this.loader.activity)))
        {
            SplashAdView localSplashAdView = new SplashAdView(this.loader);
            BDActivity.show(this.loader.activity, localSplashAdView);
            shown = true;
        }
        return shown;
    }
}
