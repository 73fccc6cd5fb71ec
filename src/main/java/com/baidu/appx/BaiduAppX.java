/*
 * Holds the library's global settings as static fields that AdNetwork reads whenever it builds a
 * request URL. Call init before any request. It keeps the application context rather than the
 * caller's context, reads the server address from the manifest meta-data, and starts a resource
 * version check only on the very first call.
 */
package com.baidu.appx;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.baidu.appx.a.ResourceCache;

/**
 * The library's settings: the app context and key, and the ad server's address, which the app's
 * manifest gives as the meta-data com.baidu.appx.SERVER.
 */
public class BaiduAppX
{
    private static Context context;
    private static String appKey;
    private static String server;

    public static void init(Context paramContext, String key)
    {
        // Checked before context is replaced, so only the first init triggers fetchVersion; later
        // calls only update the key and the server.
        boolean first = context == null;
        context = paramContext.getApplicationContext();
        appKey = key;
        try
        {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            server = info.metaData.getString("com.baidu.appx.SERVER");
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
        if (first)
            ResourceCache.getInstance().fetchVersion();
    }

    public static String getAppKey()
    {
        return appKey;
    }

    public static String getServer()
    {
        return server;
    }
}
