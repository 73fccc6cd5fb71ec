/*
 * A disk image cache shared by the ad classes and views. cachedFile maps a URL to a fixed file
 * name, load fetches that file once through NetworkClient, and store writes to a .part file and
 * then renames it. Callers test for an image with cachedFile(url).exists(), so the name they look
 * for only appears once the file is complete.
 */
package com.baidu.appx.a;

import android.os.Handler;
import android.os.Looper;

import com.baidu.appx.i.NetworkClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The library's image cache on disk, in ResourceCache's folder, keyed by URL.
 */
public class ImageLoader
{
    /**
     * After release, load skips the download but still runs its done callback.
     */
    private boolean released = false;

    /** Where the image of this URL is stored, or null without storage. */
    public static File cachedFile(String url)
    {
        String dir = ResourceCache.getInstance().getCacheDir();
        // The name is img plus the URL's hashCode in hex, so two URLs with the same hash share one
        // file.
        return dir == null ? null : new File(dir, "img" + Integer.toHexString(url.hashCode()));
    }

    public void load(String url)
    {
        load(url, null);
    }

    /**
     * Downloads the image unless it is stored already, then runs done (when given) on the main
     * thread, whether or not the image could be had.
     */
    public void load(String url, final Runnable done)
    {
        // The handler is tied to the main looper, so done always runs on the main thread, never on
        // the network worker.
        final Handler handler = new Handler(Looper.getMainLooper());
        final File file = cachedFile(url);
        // Every early exit still posts done, so a caller waiting on it always hears back. An empty
        // URL, missing storage or an already stored file all count as done.
        if (this.released || (url.length() == 0) || (file == null) || file.exists())
        {
            if (done != null)
                handler.post(done);
            return;
        }
        NetworkClient.getInstance().download(url, new NetworkClient.DownloadCallback()
        {
            @Override
            public void onDownload(String url, InputStream stream)
            {
                // A failed write leaves no file, so isImageLoaded stays false for this URL.
                if (stream != null)
                    store(stream, file);
                if (done != null)
                    handler.post(done);
            }
        });
    }

    public void release()
    {
        this.released = true;
    }

    /** Writes the stream to the file through a temporary file, so no half file is ever found. */
    static boolean store(InputStream in, File file)
    {
        File part = new File(file.getPath() + ".part");
        // Creates the cache folder if it is missing.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(part))
        {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
        }
        catch (IOException e)
        {
            // A read or write error deletes the partial file and returns false; the target file is
            // left as it was.
            part.delete();
            return false;
        }
        // The result is false if the rename fails.
        return part.renameTo(file);
    }
}
