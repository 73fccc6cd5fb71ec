/*
 * Passes the key-value answer from AdNetwork.getVersion to ResourceCache.checkVersion, still on
 * the network worker thread.
 */
package com.baidu.appx.a;

import java.util.HashMap;

/**
 * Hands the server's resource version answer to the ResourceCache.
 */
public class VersionCallback
{
    private final ResourceCache cache;

    VersionCallback(ResourceCache paramResourceCache)
    {
        this.cache = paramResourceCache;
    }

    public void onVersion(HashMap<String, String> answer)
    {
        this.cache.checkVersion(answer);
    }
}
