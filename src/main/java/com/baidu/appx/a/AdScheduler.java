/*
 * Drives one ad request through its callback on the main thread. start marks a request as waiting
 * and sets an optional timeout. received moves to the main thread and accepts only the first
 * outcome, so a late or repeated answer is dropped. A timeout, or a null result from filterAdList,
 * ends in deliver with failure. Otherwise the converted infos go to adsReceived, and nothing in
 * this class calls deliver on that path. destroy removes all posted work and the callback.
 */
package com.baidu.appx.a;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Runs one ad request at a time on the main thread: start() and schedule() request, the network's
 * answer goes through filterAdList, convertToAdInfos and adsReceived, and deliver() ends the load.
 */
public class AdScheduler
{
    public interface AdSchedulerCallback
    {
        void requestAds();

        /** The ad entries of the server's answer that pass the first check, or null when none. */
        Object filterAdList(JSONObject answer);

        Object convertToAdInfos(Object adList);

        void adsReceived(Object adInfos);

        void multipleAdsLoaded(Object adInfos, boolean success);

        /** Milliseconds that a request of this type may wait for its answer; 0 waits for ever. */
        long getTimeout(int requestType);
    }

    static final int REQUEST_ADS = 0;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdSchedulerCallback callback;
    /**
     * Set by start; cleared by the timeout or by the first answer accepted.
     */
    private boolean waiting = false;
    private final Runnable timeout = new Runnable()
    {
        @Override
        public void run()
        {
            waiting = false;
            deliver(null, false);
        }
    };
    private final Runnable request = new Runnable()
    {
        @Override
        public void run()
        {
            start();
        }
    };

    public AdScheduler(AdSchedulerCallback paramCallback)
    {
        this.callback = paramCallback;
    }

    public void start()
    {
        if (this.callback == null)
            return;
        this.waiting = true;
        // For example, 3000 sets a timeout that delivers failure after three seconds unless an
        // answer comes first; 0 or less sets no timeout.
        long timeoutMillis = this.callback.getTimeout(REQUEST_ADS);
        if (timeoutMillis > 0L)
            this.handler.postDelayed(this.timeout, timeoutMillis);
        this.callback.requestAds();
    }

    /**
     * The server's answer, from any thread: null when the request failed. An answer that comes
     * after the timeout is dropped.
     */
    public void received(final JSONObject answer)
    {
        this.handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Drops answers that arrive after destroy, after a timeout, or as repeats for the
                // same request.
                if ((callback == null) || (!waiting))
                    return;
                waiting = false;
                // Cancels the pending timeout so it cannot deliver a second, failing result.
                handler.removeCallbacks(timeout);
                Object adList = callback.filterAdList(answer);
                if (adList == null)
                    deliver(null, false);
                else
                    callback.adsReceived(callback.convertToAdInfos(adList));
            }
        });
    }

    public void deliver(Object adInfos, boolean success)
    {
        if (this.callback != null)
            this.callback.multipleAdsLoaded(adInfos, success);
    }

    public void schedule(long delayMillis)
    {
        // Removing first keeps at most one pending request, so calling schedule again restarts the
        // delay instead of queuing a second request.
        this.handler.removeCallbacks(this.request);
        this.handler.postDelayed(this.request, delayMillis);
    }

    public void destroy()
    {
        // A null token removes every pending timeout, scheduled request and posted answer.
        this.handler.removeCallbacksAndMessages(null);
        this.callback = null;
    }
}
