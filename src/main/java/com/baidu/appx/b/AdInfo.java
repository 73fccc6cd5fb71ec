/*
 * Wraps one ad entry from the server's JSON and reads each field from it on demand. Absent keys,
 * or a null json, give empty strings or zero. validState holds the loader's verdict, and isValid
 * needs both that verdict and the JSON. load fetches the image through ImageLoader and reports
 * back through AdInfoCallback. Custom serialization stores the transient JSON as its string form,
 * so cached splash ads are restored with all their fields.
 */
package com.baidu.appx.b;

import com.baidu.appx.a.ImageLoader;
import com.baidu.appx.c.AdItem;
import com.baidu.appx.i.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * One ad, over its JSON entry from the server. Serialized for the splash cache with the JSON as
 * its text.
 */
public class AdInfo extends AdItem implements Serializable
{
    private static final long serialVersionUID = 1L;

    public interface AdInfoCallback
    {
        void onItemLoaded(int requestCode, AdInfo info, Object tag);
    }

    /**
     * Transient because JSONObject is not Serializable; writeObject and readObject carry it as
     * text instead.
     */
    public transient JSONObject json;
    /** Set by the check after loading: 1 when the ad passed it. */
    public int validState = 0;

    public AdInfo(JSONObject paramJSONObject)
    {
        this.json = paramJSONObject;
    }

    /**
     * optString gives an empty string for a missing key, and the listeners' length checks rely on
     * that.
     */
    private String text(String key)
    {
        return this.json == null ? "" : this.json.optString(key);
    }

    public String getTitle()
    {
        return text("title");
    }

    public String getDesc()
    {
        return text("desc");
    }

    public String getIconUrl()
    {
        return text("icon_url");
    }

    public String getImageUrl()
    {
        return text("image_url");
    }

    public String getCoverUrl()
    {
        return text("cover_url");
    }

    public String getLogoUrl()
    {
        return text("logo_url");
    }

    public String getVideoUrl()
    {
        return text("video_url");
    }

    @Override
    public String getClickUrl()
    {
        return text("click_url");
    }

    public String getImpressionUrl()
    {
        return text("impression_url");
    }

    public String getAdGroup()
    {
        return text("ad_group");
    }

    public String getEventId()
    {
        return text("event_id");
    }

    public int getAdType()
    {
        // optInt gives 0 when the key is absent or its value is not a number.
        return this.json == null ? 0 : this.json.optInt("type");
    }

    /** Seconds that the ad may be shown from a cache. */
    public long getLifetime()
    {
        return this.json == null ? 0L : this.json.optLong("lifetime");
    }

    public boolean isValid()
    {
        // A deserialized ad keeps its validState, because defaultWriteObject writes that field.
        return (this.json != null) && (this.validState > 0);
    }

    public boolean isImageLoaded()
    {
        // Checks the cache file rather than a stored flag, so the answer reflects the disk at the
        // time of the call.
        File file = ImageLoader.cachedFile(getImageUrl());
        return (file != null) && file.exists();
    }

    /**
     * Loads the ad's image into the image cache, then calls back on the main thread with the
     * request code and tag, whether or not the image could be had.
     */
    public void load(final int requestCode, final String kind, final AdInfoCallback callback, final Object tag)
    {
        // Uses a new ImageLoader on each call, so releasing another loader never stops this one.
        new ImageLoader().load(getImageUrl(), new Runnable()
        {
            @Override
            public void run()
            {
                Logger.log(kind + " image " + (isImageLoaded() ? "loaded: " : "missing: ") + getImageUrl());
                // Runs on the main thread, posted by ImageLoader's handler, whether or not the
                // image was stored.
                callback.onItemLoaded(requestCode, AdInfo.this, tag);
            }
        });
    }

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();
        // Written after the default fields; readObject must read them back in the same order.
        out.writeObject(this.json == null ? null : this.json.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        String text = (String) in.readObject();
        try
        {
            this.json = text == null ? null : new JSONObject(text);
        }
        catch (JSONException e)
        {
            // Corrupt JSON text is rethrown as IOException, a checked type readObject is allowed
            // to throw.
            throw new IOException(e);
        }
    }
}
