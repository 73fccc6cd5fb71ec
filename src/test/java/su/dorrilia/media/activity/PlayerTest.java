/*
 * Drives the music player end to end through the Start host: launch writes a song list whose lines
 * hold title, artist, duration in ms, path, album id and a flag, and the host loads it as the
 * media library and opens the list screen. Tests tap rows by position or views by id name through
 * host.tap, move the main looper's clock forward for playback, and read state from
 * MusicService.player, the screen's text views and the foreground notification. After each test a
 * still-running service is destroyed so the next test starts without one.
 */
package su.dorrilia.media.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import su.dorrilia.media.R;
import su.dorrilia.media.host.MediaProvider;
import su.dorrilia.media.host.Start;
import su.dorrilia.media.messaging.AlbumArtLoader;
import su.dorrilia.media.service.MusicService;

/** The player from MainActivity's start, with the host doing its part as Start does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Start host = new Start();

    private void launch(String... songs) throws Exception {
        File list = folder.newFile("songs.txt");
        Files.write(list.toPath(), Arrays.asList(songs));
        host.launch(list);
    }

    private void launchThree() throws Exception {
        // Ring.ogg has flag 0 and is left out, so the list has three rows in file order, One, Two
        // and Three; Two has album id -1.
        launch("One.mp3|Ann|60000|/m/one.mp3|1|1", "Ring.ogg|Phone|3000|/m/ring.ogg|2|0",
                "Two.mp3|Bob|90000|/m/two.mp3|-1|1", "Three.mp3|Cid|120000|/m/three.mp3|3|1");
    }

    private String text(int id) {
        return ((TextView) host.screen.findViewById(id)).getText().toString();
    }

    private String notificationTitle() {
        View n = host.notificationView();
        // Null while no notification view is showing.
        return n == null ? null : ((TextView) n.findViewById(R.id.titleTextId)).getText().toString();
    }

    /**
     * Writes a 4x4 PNG into the temp folder under the name given, such as album-1.png or
     * song-3.png.
     */
    private void art(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @After
    public void stopService() {
        // service is already null after a test that stopped everything from the notification.
        if (host.service != null) {
            host.service.destroy();
        }
    }

    @Test
    public void songListShowsTheMusicRows() throws Exception {
        launchThree();
        ListView list = host.screen.findViewById(android.R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Two.mp3", ((TextView) row.findViewById(R.id.itemTitleId)).getText().toString());
        assertEquals("Bob", ((TextView) row.findViewById(R.id.itemArtistId)).getText().toString());
    }

    @Test
    public void emptyLibraryGivesAnEmptyList() throws Exception {
        launch();
        ListView list = host.screen.findViewById(android.R.id.list);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void tapOnRowPlaysItAndShowsItsInfo() throws Exception {
        launchThree();
        art("album-1.png");
        host.tap("2");
        assertTrue(MusicService.player.isPlaying());
        assertEquals("Three.mp3", notificationTitle());
        assertNotEquals(0, shadowOf(host.service.get()).getLastForegroundNotificationId());
        assertEquals("Three.mp3", text(R.id.playTitleId));
        assertEquals("Cid", text(R.id.playArtistId));
        // no art for album 3: the launcher icon
        ImageView art = host.screen.findViewById(R.id.artId);
        assertEquals(R.drawable.ic_launcher, shadowOf(art.getDrawable()).getCreatedFromResId());
        // One's album 1 has album-1.png, so the art turns into a bitmap.
        host.tap("0");
        assertTrue(art.getDrawable() instanceof BitmapDrawable);
    }

    /** The media library, keeping the last descriptor it handed out. */
    public static class ArtProvider extends MediaProvider {
        static ParcelFileDescriptor opened;

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Keeps the descriptor so a test can check afterwards that it was closed.
            return opened = super.openFile(uri, mode);
        }
    }

    @Test
    public void albumArtBySongIdWhenTheAlbumIdIsNegative() throws Exception {
        launchThree();
        art("song-3.png");
        // Registers ArtProvider under the media authority, loaded from the same song list.
        Robolectric.setupContentProvider(ArtProvider.class, "media").load(new File(folder.getRoot(), "songs.txt"));
        AlbumArtLoader loader = new AlbumArtLoader();
        // Album id -1 makes the loader look the art up by song id 3, which has song-3.png; the
        // descriptor it opened is closed once it returns.
        assertNotNull(loader.loadAlbumArt(host.screen, 3, -1));
        assertFalse(ArtProvider.opened.getFileDescriptor().valid());
        // A non-negative album id is used, and album 3 has no art file, so the result is null.
        assertNull(loader.loadAlbumArt(host.screen, 4, 3));
    }

    @Test
    public void pauseThenPlayResumes() throws Exception {
        launchThree();
        host.tap("0");
        host.tap("pauseId");
        assertFalse(MusicService.player.isPlaying());
        int paused = MusicService.player.getCurrentPosition();
        host.tap("playId");
        assertTrue(MusicService.player.isPlaying());
        // Play resumes from the paused position instead of starting over.
        assertTrue(MusicService.player.getCurrentPosition() > paused);
        assertEquals("One.mp3", text(R.id.playTitleId));
    }

    @Test
    public void nextAndPreviousWrapAtBothEnds() throws Exception {
        launchThree();
        host.tap("2");
        // From the last row next wraps to One; previous then wraps back to Three, and once more
        // gives Two.
        host.tap("nextId");
        assertEquals("One.mp3", notificationTitle());
        host.tap("preId");
        assertEquals("Three.mp3", notificationTitle());
        host.tap("preId");
        assertEquals("Two.mp3", text(R.id.playTitleId));
    }

    @Test
    public void endOfSongStartsTheNext() throws Exception {
        launchThree();
        host.tap("1");
        // Two lasts 90000 ms, so after 90 s its completion starts the next row, Three.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        host.settle();
        assertEquals("Three.mp3", notificationTitle());
        assertTrue(MusicService.player.isPlaying());
    }

    @Test
    public void songWhoseFileCannotBeOpenedStopsWithoutACrash() throws Exception {
        launchThree();
        // Opening Two's path throws, so every attempt to play Two fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/m/two.mp3"), new IOException("gone"));
        host.tap("0");
        ShadowMediaPlayer device = Shadow.extract(MusicService.player);
        // EMULATE makes calls made in a state the player doesn't allow behave as on a device
        // instead of being ignored.
        device.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        host.tap("nextId");
        assertFalse(MusicService.player.isPlaying());
        // Next to Three and back to Two lands on the failing song again; the player stays stopped.
        host.tap("nextId");
        host.tap("preId");
        assertFalse(MusicService.player.isPlaying());
        // One lasts 60 s; after 61 s its completion moves on to Two, which fails, leaving Two's
        // title on screen and nothing playing.
        host.tap("0");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        host.settle();
        assertFalse(MusicService.player.isPlaying());
        assertEquals("Two.mp3", text(R.id.playTitleId));
    }

    @Test
    public void notificationStopEndsEverything() throws Exception {
        launchThree();
        host.tap("0");
        // The notification's stop clears the player and the service and removes every
        // notification.
        host.tap("ntyStopImgId");
        assertNull(MusicService.player);
        assertNull(host.service);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void seekBarFollowsAndSeeks() throws Exception {
        launchThree();
        host.tap("2");
        SeekBar bar = host.screen.findViewById(R.id.seekBarId);
        // The bar's max is the duration of Three, 120000 ms.
        assertEquals(120000, bar.getMax());
        assertTrue(bar.getProgress() > 0);
        // seekBarId@50 presses the middle of the bar, about 60000 ms here; the 55000 to 65000
        // range leaves room for the playback run between the seek and the read.
        host.tap("seekBarId@50");
        int pos = MusicService.player.getCurrentPosition();
        assertTrue("position " + pos, pos > 55000 && pos < 65000);
    }

    @Test
    public void playBeforeTheScanEndsPlaysWhenItEnds() throws Exception {
        File list = folder.newFile("songs.txt");
        Files.write(list.toPath(), Arrays.asList("A.mp3|Ann|60000|/m/a.mp3|1|1", "B.mp3|Bob|60000|/m/b.mp3|2|1"));
        Robolectric.setupContentProvider(MediaProvider.class, "media").load(list);
        // b.mp3 reports 60000 ms and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/m/b.mp3"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<Runnable> scans = new ArrayList<>();
        // Background tasks are collected instead of run, so the scan stays pending until the list
        // is run by hand.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        host.service = Robolectric.buildService(MusicService.class).create();
        host.service.get().onStartCommand(new Intent("com.example.player.PLAY").putExtra("pos", 1), 0, 1);
        // A PLAY for position 1 before the scan has ended creates no player yet; running the scan
        // and idling the looper then starts it.
        assertNull(MusicService.player);
        scans.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MusicService.player.isPlaying());
    }

    @Test
    public void effectsScreenDrivesEqualizerBassAndWaveform() throws Exception {
        launchThree();
        host.tap("0");
        host.tap("effectsId");
        Yinxiao effects = (Yinxiao) host.screen;
        ViewGroup layout = (ViewGroup) ((ViewGroup) ((ViewGroup) effects.findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(0);
        List<SeekBar> bars = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof SeekBar) {
                bars.add((SeekBar) layout.getChildAt(i));
            }
        }
        assertEquals(6, bars.size());
        // Calling the listener directly with fromUser true sets band 2 of the equalizer to 300.
        shadowOf(bars.get(2)).getOnSeekBarChangeListener().onProgressChanged(bars.get(2), 300, true);
        assertEquals(300, effects.equalizer.getBandLevel((short) 2));
        // setProgress alone, without a user touch, still sets the bass boost strength.
        bars.get(5).setProgress(500);
        assertEquals(500, effects.bassBoost.getRoundedStrength());

        ShadowVisualizer visualizer = Shadow.extract(effects.visualizer);
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                for (int i = 0; i < waveform.length; i++) {
                    // Fills the waveform with i * 7, wrapping through the byte range, so the
                    // capture has nonzero samples to draw.
                    waveform[i] = (byte) (i * 7);
                }
                return Visualizer.SUCCESS;
            }
        });
        visualizer.triggerDataCapture();
        View wave = layout.getChildAt(0);
        Bitmap bars0 = draw(wave);
        // After the capture the bottom pixel in the middle of the wave view is drawn.
        assertTrue(bars0.getPixel(wave.getWidth() / 2, wave.getHeight() - 1) != 0);
        long now = SystemClock.uptimeMillis();
        // A touch makes the wave view draw something different from before.
        wave.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(bars0.sameAs(draw(wave)));
    }

    private Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
