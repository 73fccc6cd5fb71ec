/*
 * Builds the ad server's GET requests and parses their JSON answers. Each URL is the server
 * address from BaiduAppX plus a path, always with appkey, followed by the given name-value pairs.
 * Answers arrive on NetworkClient worker threads. The ads answer goes to AdScheduler.received,
 * which moves it to the main thread, while the version answer reaches VersionCallback on the
 * worker thread itself.
 */
package com.baidu.appx.h;

import android.net.Uri;

import com.baidu.appx.BaiduAppX;
import com.baidu.appx.a.AdScheduler;
import com.baidu.appx.a.VersionCallback;
import com.baidu.appx.i.NetworkClient;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The ad server's requests: /ads, /event and /version on the address that BaiduAppX read.
 */
public class AdNetwork
{
    /**
     * params must come as name, value pairs. For example, url("/ads", "placement", "p1", "type",
     * "2") gives the server address + /ads?appkey=K&placement=p1&type=2, with the values encoded
     * by Uri.Builder.
     */
    private static String url(String path, String... params)
    {
        Uri.Builder builder = Uri.parse(BaiduAppX.getServer() + path).buildUpon()
                .appendQueryParameter("appkey", BaiduAppX.getAppKey());
        for (int i = 0; i < params.length; i += 2)
            builder.appendQueryParameter(params[i], params[i + 1]);
        return builder.build().toString();
    }

    /** The answer as JSON, or null when there is none or it does not parse. */
    private static JSONObject readJson(InputStream stream)
    {
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1)
                out.write(buffer, 0, n);
            // Decoded as UTF-8. Any read or parse error is caught and becomes null.
            return new JSONObject(out.toString("UTF-8"));
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static void fetch(String placementId, int adType, final AdScheduler scheduler)
    {
        NetworkClient.getInstance().download(url("/ads", "placement", placementId, "type", String.valueOf(adType)),
                new NetworkClient.DownloadCallback()
                {
                    @Override
                    public void onDownload(String url, InputStream stream)
                    {
                        // A failed download and an answer that does not parse both reach the
                        // scheduler as null, which makes the load fail.
                        scheduler.received(stream == null ? null : readJson(stream));
                    }
                });
    }

    /**
     * eventIds goes out as a single parameter value. The callback may be null when the answer is
     * not needed.
     */
    public static void uploadEvent(String adGroup, String eventIds, int eventType, NetworkClient.DownloadCallback callback)
    {
        NetworkClient.getInstance().download(url("/event", "group", adGroup, "ids", eventIds,
                "type", String.valueOf(eventType)), callback);
    }

    /** Tells the callback the server's resource version and icon URLs, when it answers. */
    public static void getVersion(String localVersion, final VersionCallback callback)
    {
        NetworkClient.getInstance().download(url("/version", "local", localVersion), new NetworkClient.DownloadCallback()
        {
            @Override
            public void onDownload(String url, InputStream stream)
            {
                JSONObject json = stream == null ? null : readJson(stream);
                // When there is no usable answer the callback is not called, so it never learns of
                // failures.
                if (json == null)
                    return;
                // Flattens the top-level keys to strings; optString turns a nested object or array
                // into its JSON text.
                HashMap<String, String> answer = new HashMap<String, String>();
                Iterator<String> keys = json.keys();
                while (keys.hasNext())
                {
                    String key = keys.next();
                    answer.put(key, json.optString(key));
                }
                callback.onVersion(answer);
            }
        });
    }
}
