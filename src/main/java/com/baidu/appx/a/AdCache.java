/*
 * Downloads an ad's click target into a Download folder under the library's external storage root.
 * Then, on the main thread, it reports the cached event to the callback and, if asked, opens the
 * file in a viewer. The callback supplies both the event receiver and the activity to launch from.
 * After destroy clears the callback and any pending main-thread post, finished downloads are
 * ignored.
 */
package com.baidu.appx.a;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import com.baidu.appx.c.AdItem;
import com.baidu.appx.i.NetworkClient;
import com.baidu.appx.i.StorageUtils;

import java.io.File;
import java.io.InputStream;

/**
 * Keeps a copy of an ad's click target (an app, a page) in the library's storage.
 */
public class AdCache
{
    /**
     * Implemented by the owner of the cache. If getActivity returns null, the file is stored and
     * reported but not opened.
     */
    public interface AdCacheCallback
    {
        Activity getActivity(AdCache cache);

        void onAdEvent(AdItem item, int eventType);
    }

    /** The event that tells the server an ad's click target is stored. */
    public static final int EVENT_CACHED = 4;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdCacheCallback callback;

    public AdCache(AdCacheCallback paramCallback)
    {
        this.callback = paramCallback;
    }

    /**
     * Downloads the item's click target, reports it, and when open is true opens the stored file.
     */
    public void cache(final AdItem item, final boolean open)
    {
        // Without mounted external storage, or after destroy, nothing is downloaded.
        String root = StorageUtils.getStorageRoot();
        if ((this.callback == null) || (root == null))
            return;
        // The file name is the click URL's last path segment, for example a URL ending in
        // /get/app.apk is stored as Download/app.apk.
        final File file = new File(root + File.separator + "Download",
                Uri.parse(item.getClickUrl()).getLastPathSegment());
        NetworkClient.getInstance().download(item.getClickUrl(), new NetworkClient.DownloadCallback()
        {
            @Override
            public void onDownload(String url, InputStream stream)
            {
                // Runs on a network worker thread. A failed download or a failed write ends here,
                // and no event is reported.
                if ((stream == null) || !ImageLoader.store(stream, file))
                    return;
                // The callback and the activity launch must run on the main thread, so the work is
                // posted to it.
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        stored(item, file, open);
                    }
                });
            }
        });
    }

    private void stored(AdItem item, File file, boolean open)
    {
        // destroy may have run between the download finishing and this post running.
        if (this.callback == null)
            return;
        this.callback.onAdEvent(item, EVENT_CACHED);
        Activity activity = this.callback.getActivity(this);
        if (open && (activity != null))
        {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(file.getName()));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
            activity.startActivity(intent);
        }
    }

    public void destroy()
    {
        this.handler.removeCallbacksAndMessages(null);
        this.callback = null;
    }
}
