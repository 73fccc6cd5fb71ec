/*
 * Runs the ad library's loaders, splash cache, event uploads, icon cache and request timeout
 * against a local AdServer that serves files from a temporary folder and records every request
 * path. setUp empties a fake external storage under target/sdcard, starts the server, builds an
 * activity and inits the library before each test. A test writes the JSON or bytes the server
 * should answer with, triggers a load, then either polls with waitFor or moves the main looper's
 * clock forward. events() and adRequests() read the server's request log to see what was uploaded
 * or asked for.
 */
package com.baidu.appx.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static su.dorrilia.media.host.AdExample.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.baidu.appx.BDNativeAd;
import com.baidu.appx.BDSplashAd;
import com.baidu.appx.BaiduAppX;
import com.baidu.appx.b.AdInfo;
import com.baidu.appx.i.StorageUtils;
import com.baidu.appx.ui.SplashAdView;
import com.baidu.appx.uikit.BDActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import su.dorrilia.media.host.AdServer;

/** The ad library against the ad server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdLibraryTest {
    /**
     * Base of the file URLs the server answers; its port must match the one AdServer binds in
     * setUp.
     */
    private static final String FILES = "http://127.0.0.1:18765/files/";
    /**
     * Raw bytes decoded from Base64 when the class loads; setUp writes them as a.png for every
     * test.
     */
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC");
    /**
     * Static, so only the first setUp in this loaded class waits for the init's version request.
     */
    private static boolean initialized;
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AdServer server;
    private Activity activity;

    /** Records what a loader tells its listener; an ad with a title passes its checks. */
    static class Recorder implements AdLoaderListener {
        /**
         * One entry per multipleAdDidLoad call, in call order, holding its success flag.
         */
        final List<Boolean> results = new ArrayList<>();

        @Override
        public void didUploadAdEventId(String group, int type) {
        }

        @Override
        public boolean isValidAdInfo(AdInfo info, boolean loaded) {
            return info.getTitle().length() > 0;
        }

        @Override
        public void multipleAdDidLoad(ArrayList ads, boolean success) {
            results.add(success);
        }
    }

    @Before
    public void setUp() throws Exception {
        Path sdcard = Paths.get("target", "sdcard").toAbsolutePath();
        if (Files.exists(sdcard)) {
            // Reverse path order puts children before their folders, so each folder is already
            // empty when it is deleted and no cache file from an earlier test survives.
            Files.walk(sdcard).sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
        }
        // Points external storage at that fresh folder and marks it mounted, so storage-backed
        // library files start out absent.
        ShadowEnvironment.setExternalStorageDirectory(sdcard);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // tearDown stops the server, which lets the next test bind the same port again.
        server = new AdServer(folder.getRoot(), 18765);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaiduAppX.init(activity, "test-key");
        if (!initialized) {
            // the first init asks for the resource version; this folder has none
            waitFor(() -> !server.requests.isEmpty());
            initialized = true;
        }
        // a.png is the only image that resolves; missing.png is never written, so requests for it
        // fail.
        write("a.png", PNG);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void write(String name, Object content) throws Exception {
        // Byte arrays are written unchanged; anything else is written as its toString in UTF-8, so
        // the single-quoted JSON strings are served exactly as typed.
        byte[] bytes = content instanceof byte[] ? (byte[]) content : content.toString().getBytes("UTF-8");
        Files.write(new File(folder.getRoot(), name).toPath(), bytes);
    }

    private static AdInfo ad(String json) throws Exception {
        return new AdInfo(new JSONObject(json));
    }

    private List<String> events() {
        List<String> events = new ArrayList<>();
        for (String request : server.requests.toArray(new String[0])) {
            if (request.startsWith("/event")) {
                // Keeps the request from "&group" on, so checks compare only group, ids and type.
                events.add(request.substring(request.indexOf("&group")));
            }
        }
        return events;
    }

    @Test
    public void nativeAdsLoadThoseThatPassTheCheck() throws Exception {
        // The third entry has a title but no desc, icon_url or click_url; only the first two load,
        // so index 1 is "Two".
        write("n.json", "{'adlist': [{'title': 'One', 'desc': 'd', 'icon_url': 'i', 'click_url': 'c'},"
                + " {'title': 'Two', 'desc': 'd', 'icon_url': 'i', 'click_url': 'c'}, {'title': 'No icon'}]}");
        BDNativeAd nativeAd = new BDNativeAd(activity, "test-key", "n");
        assertFalse(nativeAd.isLoaded());
        nativeAd.loadAd();
        assertTrue(waitFor(nativeAd::isLoaded));
        assertEquals(2, nativeAd.getAdInfos().size());
        assertEquals("Two", ((AdInfo) nativeAd.getAdInfos().get(1)).getTitle());
        // Called twice to check that a second destroy does not throw.
        nativeAd.destroy();
        nativeAd.destroy();
    }

    @Test
    public void splashAdsLoadCacheAndShow() throws Exception {
        // Of the two images only a.png exists, yet the listener is told success exactly once, so
        // one loadable image is enough for the load.
        write("s.json", "{'type': 7, 'lifetime': 600, 'event_id': 'e1', 'ad_group': 'g',"
                + " 'adlist': [{'image_url': '" + FILES + "a.png', 'click_url': 'c'},"
                + " {'image_url': '" + FILES + "missing.png', 'click_url': 'c'}]}");
        BDSplashAd splash = new BDSplashAd(activity, "test-key", "s");
        List<Boolean> told = new ArrayList<>();
        splash.setAdListener(told::add);
        splash.loadAd();
        assertTrue(waitFor(() -> !told.isEmpty()));
        assertEquals(Arrays.asList(true), told);

        // A new instance for the same placement is loaded straight from its constructor, which
        // shows the first load saved its ads to storage.
        BDSplashAd fromCache = new BDSplashAd(activity, "test-key", "s");
        assertTrue(fromCache.isLoaded());
        assertTrue(fromCache.showAd());
        // showAd starts BDActivity; building that activity from the same intent lays out the
        // splash view.
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(BDActivity.class.getName(), shown.getComponent().getClassName());
        Activity bd = Robolectric.buildActivity(BDActivity.class, shown).setup().get();
        SplashAdView view = (SplashAdView) ((android.view.ViewGroup) bd.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, view.getChildCount());
        // Showing the ad uploads an event of type 1 for group g and event id e1.
        assertTrue(waitFor(() -> events().contains("&group=g&ids=e1&type=1")));
    }

    /**
     * Writes the list and then a Date, in that order, to the file the splash ad reads; backdating
     * the Date by savedSecondsAgo lets expiry be tested without waiting.
     */
    private void writeCache(Object ads, long savedSecondsAgo) throws Exception {
        File file = new File(StorageUtils.getStorageRoot(), "splashAdInfos.dat");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(ads);
            out.writeObject(new Date(System.currentTimeMillis() - savedSecondsAgo * 1000));
        }
    }

    private int adRequests() {
        int n = 0;
        for (String request : server.requests.toArray(new String[0])) {
            n += request.startsWith("/ads") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void splashCacheExpiresRefreshesAndRefusesOtherClasses() throws Exception {
        AdInfo cached = ad("{'image_url': 'i', 'click_url': 'c', 'lifetime': 300}");
        // validState 1 is what onItemLoaded sets on ads that pass their checks (see the last
        // test); the second entry has no such mark.
        cached.validState = 1;
        writeCache(new ArrayList<>(Arrays.asList(cached, ad("{'lifetime': 300}"))), 100);
        BDSplashAd fresh = new BDSplashAd(activity, "test-key", "s");
        assertTrue(fresh.isLoaded());
        // Lifetime 300 s saved 100 s ago leaves 200 s: after 199 s no ad request has gone out,
        // after 201 s exactly one has.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(199));
        // Gives any early request real time to reach the server before the count.
        Thread.sleep(300);
        assertEquals(0, adRequests());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(waitFor(() -> adRequests() == 1));
        fresh.destroy();

        // Saved 400 s ago is past the 300 s lifetime, so the cached ad is not loaded.
        writeCache(new ArrayList<>(Arrays.asList(cached)), 400);
        assertFalse(new BDSplashAd(activity, "test-key", "s").isLoaded());

        // A file holding a map instead of a list is refused, not loaded.
        writeCache(new HashMap<>(), 0);
        assertFalse(new BDSplashAd(activity, "test-key", "s").isLoaded());
    }

    @Test
    public void adEventsUploadByGroupAndPreloadTheirImage() throws Exception {
        AdSorter loader = new AdSorter();
        loader.reportAds(new ArrayList<>(Arrays.asList(
                ad("{'ad_group': 'A', 'event_id': 'e1', 'image_url': '" + FILES + "a.png'}"),
                ad("{'ad_group': 'A', 'event_id': 'e2'}"), ad("{'ad_group': 'B', 'event_id': 'e3'}"),
                ad("{'ad_group': 'A', 'event_id': 'e4'}"))), 2);
        // Events are grouped by runs of the same ad_group in list order, so A appears twice: e1
        // and e2 share one upload with their ids joined by an encoded comma, then B, then e4
        // alone.
        assertTrue(waitFor(() -> events().size() == 3));
        assertEquals(new HashSet<>(Arrays.asList("&group=A&ids=e1%2Ce2&type=2", "&group=B&ids=e3&type=2",
                "&group=A&ids=e4&type=2")), new HashSet<>(events()));
        // The image of the ad that has one is downloaded into ImageLoader's cache.
        assertTrue(waitFor(() -> ImageLoader.cachedFile(FILES + "a.png").exists()));
        // An empty list uploads nothing; the count stays at 3 after the pause.
        loader.reportAds(new ArrayList<>(), 2);
        Thread.sleep(200);
        assertEquals(3, events().size());
    }

    @Test
    public void sorterKeepsTypesFourAndFive() throws Exception {
        String fields = "'title': 't', 'desc': 'd', 'icon_url': 'i', 'click_url': 'c', 'impression_url': 'm'";
        // Types 4 and 5 with all fields are kept, type 6 is dropped, and the type 4 entry with
        // only a title fails the checks.
        write("sort.json", "{'adlist': [{" + fields + ", 'type': 4}, {" + fields + ", 'type': 5},"
                + " {" + fields + ", 'type': 6}, {'title': 'invalid', 'type': 4}]}");
        AdSorter sorter = new AdSorter();
        // The placement id names the file the server answers with, here sort.json, as "n" and "s"
        // do above.
        sorter.placementId = "sort";
        sorter.startLoading();
        assertTrue(waitFor(() -> sorter.typeFourAds.size() + sorter.typeFiveAds.size() > 0));
        assertEquals(1, sorter.typeFourAds.size());
        assertEquals(1, sorter.typeFiveAds.size());
    }

    @Test
    public void resourceVersionComparesAndIconsCountToThree() throws Exception {
        ResourceCache cache = ResourceCache.getInstance();
        cache.clearCache();
        // With nothing cached the icon getters give a bare name instead of a file path.
        assertEquals("appx_close", cache.getCloseIconPath());
        File version = new File(cache.getCacheDir(), "ResourceVersion");
        write("version.json", "{'Version': '1.5', 'downIconUrl': '" + FILES + "a.png', 'closeIconUrl': '"
                + FILES + "a.png', 'cornerIconUrl': '" + FILES + "a.png'}");
        cache.fetchVersion();
        assertTrue(waitFor(version::exists));
        assertEquals(cache.getCacheDir() + "/CloseIcon.png", cache.getCloseIconPath());
        assertTrue(new File(cache.getCornerIconPath()).isFile());
        assertTrue(new File(cache.getDownloadIconPath()).isFile());

        // 1.10 reads as 1.1, older than 1.5: nothing changes
        write("version.json", "{'Version': '1.10', 'closeIconUrl': '" + FILES + "missing.png'}");
        cache.fetchVersion();
        // Leaves the ignored fetch time to finish before checking the icon is untouched.
        Thread.sleep(300);
        assertTrue(new File(cache.getCloseIconPath()).isFile());

        // newer, but one icon is missing: the old icons go and the version is not recorded
        write("version.json", "{'Version': '2', 'downIconUrl': '" + FILES + "a.png', 'closeIconUrl': '"
                + FILES + "missing.png', 'cornerIconUrl': '" + FILES + "a.png'}");
        cache.fetchVersion();
        // The corner icon arrives first; the pause then lets the failing close-icon download
        // finish before its fallback is checked.
        assertTrue(waitFor(() -> new File(cache.getCornerIconPath()).isFile()));
        Thread.sleep(300);
        assertEquals("appx_close", cache.getCloseIconPath());
        assertFalse(version.exists());

        // no storage: nothing to clear, and the icons fall back to their names
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        cache.clearCache();
        assertEquals("appx_download", cache.getDownloadIconPath());
    }

    @Test
    public void cacheAdsStoresTheClickTargetReportsAndOpensIt() throws Exception {
        write("app.apk", "apk");
        AdSorter loader = new AdSorter();
        loader.activity = activity;
        // With true the click target is downloaded into storage, opened with ACTION_VIEW on the
        // stored file, and a cached event is uploaded.
        loader.cacheAds(ad("{'click_url': '" + FILES + "app.apk', 'ad_group': 'g', 'event_id': 'e'}"), true);
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        File stored = new File(view.getData().getPath());
        assertEquals("apk", new String(Files.readAllBytes(stored.toPath()), "UTF-8"));
        assertTrue(waitFor(() -> events().contains("&group=g&ids=e&type=" + AdCache.EVENT_CACHED)));
    }

    @Test
    public void refreshAsksAgainLaterAndDestroyDropsIt() throws Exception {
        AdSorter loader = new AdSorter();
        // A refresh scheduled for 5 s sends one ad request once the looper clock has moved 5 s.
        loader.scheduleRefresh(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(waitFor(() -> adRequests() == 1));
        loader.scheduleRefresh(5);
        // destroy drops the pending refresh, so 10 more seconds bring no second request.
        loader.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Thread.sleep(300);
        assertEquals(1, adRequests());
    }

    @Test
    public void requestWithNoAnswerInTimeFails() throws Exception {
        // A socket with backlog 1 that never accepts or answers, so the request can only time out.
        try (ServerSocket silent = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            // The SERVER meta-data entry redirects the library to that socket once init runs
            // again.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData
                    .putString("com.baidu.appx.SERVER", "http://127.0.0.1:" + silent.getLocalPort());
            BaiduAppX.init(activity, "test-key");
            AdLoader loader = new AdLoader();
            Recorder recorder = new Recorder();
            loader.listener = recorder;
            loader.startLoading();
            // 29 s of looper time passes with no result; the 30th second delivers a single
            // failure.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
            assertTrue(recorder.results.isEmpty());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(Arrays.asList(false), recorder.results);
        }
    }

    @Test
    public void filterAdListDropsInvalidEntriesAndCopiesSplashFields() throws Exception {
        AdLoader loader = new AdLoader();
        loader.listener = new Recorder();
        // Null input, no adlist, an empty adlist and a list with no valid object all give null;
        // the number 5 is skipped rather than failing the call.
        assertNull(loader.filterAdList(null));
        assertNull(loader.filterAdList(new JSONObject("{'other': 1}")));
        assertNull(loader.filterAdList(new JSONObject("{'adlist': []}")));
        assertNull(loader.filterAdList(new JSONObject("{'adlist': [{'desc': 'd'}, 5]}")));
        // For the default type only entries with a title survive, and the top-level lifetime is
        // not copied into them.
        JSONArray kept = (JSONArray) loader.filterAdList(
                new JSONObject("{'lifetime': 9, 'adlist': [{'title': 'a'}, {'desc': 'd'}]}"));
        assertEquals(1, kept.length());
        assertFalse(kept.getJSONObject(0).has("lifetime"));

        loader.adType = 7;
        // With type 7 the top-level object, minus adlist, is put first as an entry, and its
        // lifetime is copied into each kept entry: two entries, index 1 holding lifetime 9.
        kept = (JSONArray) loader.filterAdList(
                new JSONObject("{'lifetime': 9, 'title': 'top', 'adlist': [{'title': 'a'}, {'desc': 'd'}]}"));
        assertEquals(2, kept.length());
        assertEquals(9, kept.getJSONObject(1).getInt("lifetime"));
        assertEquals("top", kept.getJSONObject(0).getString("title"));
        assertFalse(kept.getJSONObject(0).has("adlist"));
    }

    @Test
    public void itemsLoadedDeliverTheValidOnesOrFail() throws Exception {
        AdLoader loader = new AdLoader();
        Recorder recorder = new Recorder();
        loader.listener = recorder;
        AdInfo valid = ad("{'title': 't'}");
        AdInfo invalid = ad("{}");

        // The listener is told only once every item of the batch has been reported: nothing after
        // two of three, then success with just the valid ad.
        AdBatch some = new AdBatch(new ArrayList<>(Arrays.asList(invalid, valid, invalid)));
        loader.onItemLoaded(1, invalid, some);
        loader.onItemLoaded(1, valid, some);
        assertTrue(recorder.results.isEmpty());
        loader.onItemLoaded(1, invalid, some);
        assertEquals(Arrays.asList(valid), loader.loadedAds);
        assertEquals(1, valid.validState);

        AdBatch none = new AdBatch(new ArrayList<>(Arrays.asList(invalid)));
        // A batch with no valid ad reports failure and leaves the earlier loadedAds in place.
        loader.onItemLoaded(1, invalid, none);
        assertEquals(Arrays.asList(true, false), recorder.results);
        assertEquals(Arrays.asList(valid), loader.loadedAds);

        AdBatch all = new AdBatch(new ArrayList<>(Arrays.asList(valid, valid)));
        // A new successful batch replaces loadedAds instead of adding to it: size 2, not 3, with
        // the same object counted twice.
        loader.onItemLoaded(1, valid, all);
        loader.onItemLoaded(1, valid, all);
        assertEquals(2, loader.loadedAds.size());
    }
}
