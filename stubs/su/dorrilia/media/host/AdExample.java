package su.dorrilia.media.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.appx.BDNativeAd;
import com.baidu.appx.BDSplashAd;
import com.baidu.appx.a.ResourceCache;
import com.baidu.appx.b.AdInfo;
import com.baidu.appx.uikit.BDActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * The ad library's example, run through JUnitCore under the host (README): with the ad server
 * stand-in serving the folder -Dads, it loads native ads (placement "native") and prints their
 * titles, loads splash ads (placement "splash"), shows one and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdExample {

    @Test
    public void run() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AdServer server = new AdServer(new File(System.getProperty("ads")), 18765);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        BDNativeAd nativeAd = new BDNativeAd(activity, "example-key", "native");
        nativeAd.loadAd();
        waitFor(nativeAd::isLoaded);
        for (Object ad : nativeAd.getAdInfos()) {
            System.out.println("native ad: " + ((AdInfo) ad).getTitle() + " - " + ((AdInfo) ad).getDesc());
        }

        BDSplashAd splashAd = new BDSplashAd(activity, "example-key", "splash");
        splashAd.setAdListener(loaded -> System.out.println("splash ads loaded: " + loaded));
        splashAd.loadAd();
        waitFor(splashAd::isLoaded);
        waitFor(() -> new File(ResourceCache.getInstance().getCornerIconPath()).isFile());
        System.out.println("showAd: " + splashAd.showAd());
        Activity shown = Robolectric.buildActivity(BDActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ViewGroup view = (ViewGroup) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println(shown.getClass().getSimpleName() + " shows " + view.getClass().getSimpleName() + ":");
        for (int i = 0; i < view.getChildCount(); i++) {
            ImageView image = (ImageView) view.getChildAt(i);
            Bitmap bitmap = image.getDrawable() == null ? null : ((BitmapDrawable) image.getDrawable()).getBitmap();
            System.out.println("  image " + (bitmap == null ? "none" : bitmap.getWidth() + "x" + bitmap.getHeight()
                    + " colour #" + Integer.toHexString(bitmap.getPixel(0, 0))));
        }
        Start.screenshot(shown, "splash");
        waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("/event")));
        server.stop();
    }

    /** Idles the main looper until the condition holds, for ten seconds at the most. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
