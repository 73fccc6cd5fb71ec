package su.dorrilia.media.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import su.dorrilia.media.R;
import su.dorrilia.media.activity.MainActivity;
import su.dorrilia.media.service.MusicService;

/**
 * The start under the host (Robolectric), run through JUnitCore: does the host's part for
 * MainActivity (songs from -Dsongs into the media library stand-in, media info for the player,
 * started service intents handed to MusicService, loopers idled), then taps what -Dtaps names, one
 * after another (a view id such as playId or ntyStopImgId, a row number, or seekBarId@50 for a touch at
 * half its width), and after each step
 * prints what the screen and the notification show and saves the screen as a PNG under -Dscreens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private final Application app = RuntimeEnvironment.getApplication();
    public MediaProvider media;
    public ServiceController<MusicService> service;
    public Activity screen;
    private int startId;

    @Test
    public void start() throws Exception {
        launch(new File(System.getProperty("songs")));
        show("start");
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (!tap.trim().isEmpty()) {
                tap(tap.trim());
                show(tap.trim());
            }
        }
        if (service != null) {
            service.destroy();
        }
    }

    public void launch(File songs) throws Exception {
        media = Robolectric.setupContentProvider(MediaProvider.class, "media");
        media.load(songs);
        try (Cursor c = media.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(c.getString(c.getColumnIndex("_data"))),
                        new ShadowMediaPlayer.MediaInfo(c.getInt(c.getColumnIndex("duration")), 0));
            }
        }
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    public void tap(String name) throws Exception {
        if (name.matches("\\d+")) {
            ListView list = screen.findViewById(android.R.id.list);
            int row = Integer.parseInt(name);
            list.performItemClick(list.getChildAt(row), row, row);
        } else {
            tapView(name);
        }
        settle();
    }

    private void tapView(String name) {
        String[] at = name.split("@");
        int id = app.getResources().getIdentifier(at[0], "id", app.getPackageName());
        View view = screen.findViewById(id);
        if (view == null) {
            view = notificationView().findViewById(id);
        }
        if (at.length == 1) {
            view.performClick();
            return;
        }
        // name@P: a touch at P percent of the view's width
        float x = view.getWidth() * Integer.parseInt(at[1]) / 100f;
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
    }

    /** The host's part: started services and activities run, loopers idle, a second passes. */
    public void settle() throws Exception {
        for (int round = 0; round < 2; round++) {
            if (round > 0) {
                Thread.sleep(1100);
            }
            Intent it;
            while ((it = shadowOf(app).getNextStartedService()) != null) {
                if (service == null) {
                    service = Robolectric.buildService(MusicService.class).create();
                }
                // Every started service intent is handed to MusicService, whatever component it
                // names, with flags 0 and a start id counting up from 1; Android starts the
                // service that the intent names.
                service.get().onStartCommand(it, 0, ++startId);
            }
            if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
                // A service that stopped itself is destroyed here whether or not anything is still
                // bound to it, while Android destroys a stopped service only once no client stays
                // bound.
                service.destroy();
                service = null;
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                // The started activity is built straight from the intent's component class and
                // replaces the screen, while the old screen is never paused or stopped as Android
                // would do.
                screen = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
                        next).setup().get();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    public View notificationView() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1);
        return n == null ? null : n.contentView.apply(app, null);
    }

    private void show(String step) throws Exception {
        System.out.println("== " + step + " (" + screen.getClass().getSimpleName() + ")");
        print(screen.getWindow().getDecorView());
        View n = notificationView();
        if (n != null) {
            System.out.println("notification: " + ((TextView) n.findViewById(R.id.titleTextId)).getText()
                    + " / " + ((TextView) n.findViewById(R.id.contentTextId)).getText());
        }
        screenshot(screen, step.replaceAll("\\W", "_"));
    }

    /** Saves what the activity shows as NAME.png under -Dscreens (target/screens). */
    public static void screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        File dir = new File(System.getProperty("screens", "target/screens"));
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    private void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof SeekBar) {
            System.out.println("seek bar: " + ((SeekBar) view).getProgress() + " / " + ((SeekBar) view).getMax());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
