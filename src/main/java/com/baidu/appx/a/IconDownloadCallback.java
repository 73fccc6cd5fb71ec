/*
 * Handles the download of one library icon. On success it writes the stream, still on the network
 * worker thread, into the cache folder under the key plus the URL's image extension. A failed
 * download writes nothing.
 */
package com.baidu.appx.a;

import com.baidu.appx.i.NetworkClient;

import java.io.File;
import java.io.InputStream;

/**
 * Stores one downloaded icon in the cache folder, named by its key and the URL's extension.
 */
class IconDownloadCallback implements NetworkClient.DownloadCallback
{
    private final ResourceCache cache;
    private final String key;

    IconDownloadCallback(ResourceCache cache, String key)
    {
        this.cache = cache;
        this.key = key;
    }

    @Override
    public void onDownload(String url, InputStream stream)
    {
        if (stream != null)
            this.cache.writeStreamToFile(stream,
                    this.cache.getCacheDir() + File.separator + this.key + this.cache.getImageExtension(url));
    }
}
