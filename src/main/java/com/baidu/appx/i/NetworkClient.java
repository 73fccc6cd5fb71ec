/*
 * One shared client runs each GET as a separate task on a cached thread pool, with no cap on
 * parallel requests. The callback runs on the worker thread with the body stream, or with null on
 * an error or a non-200 code. The stream is closed as soon as the callback returns, so the
 * callback must read it before returning.
 */
package com.baidu.appx.i;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP GETs on worker threads.
 */
public class NetworkClient
{
    public interface DownloadCallback
    {
        /** Called on the worker thread; stream is null when the download failed. */
        void onDownload(String url, InputStream stream);
    }

    private static final NetworkClient instance = new NetworkClient();
    /**
     * A cached pool reuses idle threads and creates new ones as needed.
     */
    private final ExecutorService workers = Executors.newCachedThreadPool();

    public static NetworkClient getInstance()
    {
        return instance;
    }

    /** The callback may be null when the answer is not needed. */
    public void download(final String url, final DownloadCallback callback)
    {
        this.workers.execute(new Runnable()
        {
            @Override
            public void run()
            {
                InputStream stream = null;
                try
                {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Any status other than 200 leaves the stream null, so the callback sees a
                    // failure.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                        stream = connection.getInputStream();
                }
                catch (Exception e)
                {
                    Logger.log("download failed: " + url + " " + e);
                }
                if (callback != null)
                    callback.onDownload(url, stream);
                try
                {
                    // Because the stream is closed here, the callback cannot keep it for later
                    // reading.
                    if (stream != null)
                        stream.close();
                }
                catch (Exception e)
                {
                }
            }
        });
    }
}
