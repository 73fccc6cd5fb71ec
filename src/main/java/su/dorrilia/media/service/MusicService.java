/*
 * Background service that plays songs from the scanned list with MediaPlayer, driven by intent
 * actions sent to onStartCommand. onCreate starts an asynchronous scan, a single-thread executor
 * loop that broadcasts progress, and a receiver for seek requests. When the scan completes, the
 * state leaves Retrieving, and a play request that arrived earlier starts playback. Each song
 * change resets the shared static player, loads title, artist and album art, and prepares
 * asynchronously. onPrepared then starts playback and shows a foreground notification, and
 * onCompletion moves to the next song with wrap-around.
 */
package su.dorrilia.media.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import su.dorrilia.media.R;
import su.dorrilia.media.activity.MainActivity;
import su.dorrilia.media.callback.SongsLoadedListener;
import su.dorrilia.media.messaging.AlbumArtLoader;
import su.dorrilia.media.messaging.MessageDispatcher;
import su.dorrilia.media.model.MusicItem;

public class MusicService extends Service implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        SongsLoadedListener {

    /**
     * Matched in onStartCommand; showNotification builds its stop and next buttons from
     * ACTION_STOP and ACTION_NEXT.
     */
    private static final String ACTION_PLAY = "com.example.player.PLAY";
    private static final String ACTION_PAUSE = "com.example.player.PAUSE";
    private static final String ACTION_STOP = "com.example.player.STOP";
    private static final String ACTION_PRE = "com.example.player.PRE";
    private static final String ACTION_NEXT = "com.example.player.NEXT";
    private static final String ACTION_RETRIEVE = "com.example.player.RETRIEVE";
    /**
     * Static so ProgressReceiver and ProgressUpdater can reach it; it stays null until the first
     * playIndex and becomes null again after releasePlayer.
     */
    public static MediaPlayer player;
    private ProgressReceiver progressReceiver;
    /**
     * Retrieving lasts until onSongsLoaded runs; play requests in that state are only remembered
     * through pendingPlay.
     */
    private PlaybackState state = PlaybackState.Retrieving;
    private boolean pendingPlay = false;
    private int startIndex = 0;
    private NotificationManager notificationManager;
    private MusicScanner scanner;
    private List<MusicItem> playlist;
    /**
     * Index into the scanned list, updated from the "pos" extra in onStartCommand and by the next,
     * previous and completion paths.
     */
    private int currentIndex;
    private MusicItem currentSong;
    private ExecutorService executor;
    /**
     * Package-visible for SongInfoSender, which reads these three after a one-second delay.
     */
    String currentTitle;
    String currentArtist;
    Bitmap currentAlbumArt;
    /**
     * Loop flag for ProgressUpdater; releasePlayer clears it, which ends that loop.
     */
    boolean running = true;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients control the service only through startService intents.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Announces the end of the finished track before the next one is loaded.
        sendBroadcast(new Intent("com.example.player.progress.COMPLETE"));

        if (player != null) {
            player.reset();
            // Wrap-around: with 5 songs, index 4 becomes 5 and is reset to 0.
            currentIndex++;
            if (currentIndex == playlist.size()) {
                currentIndex = 0;
            }
            // Reads the scanner's list, which after onSongsLoaded is the same object as playlist.
            currentSong = scanner.getSongs().get(currentIndex);
            // Started before loadCurrentSong; the sender waits one second before reading the
            // fields that this call sets.
            startSongInfoSender();

            loadCurrentSong();

            try {
                player.setDataSource(currentSong.getData());
                // prepareAsync returns at once; playback starts in onPrepared.
                player.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        if (mp != null) {
            mp.start();
        }

        showNotification();
        // Stoped here means that a later play request goes through playIndex and reloads the
        // current song; only handlePauseRequest sets Paused, which makes play resume instead.
        state = PlaybackState.Stoped;
    }

    @Override
    public void onSongsLoaded() {
        // The scanner's list is shared, not copied.
        playlist = scanner.getSongs();
        Message msg = Message.obtain();
        msg.obj = playlist;
        // Delivers the song list to the registered ResultCallback on the main thread through
        // onSuccess.
        MessageDispatcher.getInstance().postSuccess(msg);
        // Leaving Retrieving lets later play requests act immediately.
        state = PlaybackState.Stoped;

        // Clamps an index that was set before the scan finished; on an empty list it becomes 0,
        // and playIndex then returns without playing.
        if (currentIndex < 0 || currentIndex >= playlist.size()) {
            currentIndex = 0;
        }

        // Honors a play request that arrived while the state was still Retrieving.
        if (pendingPlay) {
            playIndex(currentIndex);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A SongInfoSender thread starts for every command, whatever the action.
        startSongInfoSender();

        String action = intent.getAction();
        // A missing "pos" keeps currentIndex; before the scan finishes playlist is null, so any
        // non-negative pos is accepted and onSongsLoaded clamps it later.
        int pos = intent.getIntExtra("pos", currentIndex);
        if (pos >= 0 && (playlist == null || pos < playlist.size())) {
            currentIndex = pos;
        }

        Log.i("TAG", "action=" + action);

        if (ACTION_PLAY.equals(action)) {

            handlePlayRequest();

        } else if (ACTION_PAUSE.equals(action)) {

            handlePauseRequest();

        } else if (ACTION_STOP.equals(action)) {

            handleStopRequest();

        } else if (ACTION_NEXT.equals(action)) {

            playNext();

        } else if (ACTION_PRE.equals(action)) {

            playPrevious();

        } else if (ACTION_RETRIEVE.equals(action)) {
            // RETRIEVE posts the current list again and plays if a play request is pending.
            onSongsLoaded();
        }

        // With START_NOT_STICKY the system does not recreate the service after killing it unless
        // new start intents are pending.
        return Service.START_NOT_STICKY;
    }

    /**
     * Called by the system when the service is first created. Do not call this
     * method directly.
     */
    @Override
    public void onCreate() {
        Log.i("TAG", "onCreate()");
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // 异步扫描歌曲，完成后回调onSongsLoaded
        scanner = new MusicScanner(getContentResolver());
        new ScanSongsTask(scanner, this).execute();
        // The executor must exist before startProgressUpdates submits work to it.
        executor = Executors.newSingleThreadExecutor();
        startProgressUpdates();
        registerProgressReceiver();
    }

    /**
     * Called by the system to notify a Service that it is no longer used and is
     * being removed.
     */
    @Override
    public void onDestroy() {
        // After a stop request releasePlayer has already run; this second call finds player null
        // and only repeats the shutdown, the flag reset and the cancel.
        unregisterReceiver(progressReceiver);
        releasePlayer();
    }

    private void playIndex(int index) {

        List<MusicItem> songs = scanner.getSongs();
        // Out-of-range indexes, including any index on an empty list, return without touching the
        // player.
        if (index < 0 || index >= songs.size()) {
            return;
        }

        currentSong = songs.get(index);
        loadCurrentSong();
        // initPlayer creates the player on first use, and reset returns it to the idle state so
        // that setDataSource is accepted after any earlier song.
        initPlayer();
        player.reset();

        try {
            player.setDataSource(currentSong.getData());
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerProgressReceiver() {
        progressReceiver = new ProgressReceiver(this);
        IntentFilter filter = new IntentFilter();
        // A plain action string, which ProgressReceiver compares exactly.
        filter.addAction("ACTION_SEEK_TO");
        this.registerReceiver(progressReceiver, filter);
    }

    private void startSongInfoSender() {
        SongInfoSender sender = new SongInfoSender(this);
        sender.start();

    }

    private void playPrevious() {
        // Does nothing until a player exists, that is until playIndex has run once.
        if (player != null) {
            player.reset();
            currentIndex--;

            // Wraps to the last song: index 0 goes to -1 and becomes size - 1.
            if (currentIndex == -1) {
                currentIndex = playlist.size() - 1;
            }

            currentSong = scanner.getSongs().get(currentIndex);
            loadCurrentSong();

            try {
                player.setDataSource(currentSong.getData());
                player.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void playNext() {
        // Does nothing until a player exists; otherwise it mirrors playPrevious, moving forward.
        if (player != null) {
            player.reset();
            currentIndex++;

            // Wrap-around: the index one past the end becomes 0.
            if (currentIndex == playlist.size()) {
                currentIndex = 0;
            }

            currentSong = scanner.getSongs().get(currentIndex);
            loadCurrentSong();

            try {
                player.setDataSource(currentSong.getData());
                player.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadCurrentSong() {

        // The title comes from getAlbum, which holds the display name the scanner stored.
        currentTitle = currentSong.getAlbum();
        currentArtist = currentSong.getArtist();
        AlbumArtLoader loader = new AlbumArtLoader();
        // Decoded synchronously on the calling thread; a null result makes showNotification use
        // the launcher icon.
        currentAlbumArt = loader.loadAlbumArt(this, currentSong.getId(),
                currentSong.getAlbumId());
    }

    private void handlePlayRequest() {
        // Retrieving defers the request, Paused resumes without reloading, and Stoped or Playing
        // restart the current index from its start.
        if (state == PlaybackState.Retrieving) {
            pendingPlay = true;
        } else if (state == PlaybackState.Paused) {
            state = PlaybackState.Playing;
            player.start();
        } else if (state == PlaybackState.Stoped
                || state == PlaybackState.Playing) {
            playIndex(currentIndex);
        }
    }

    private void handlePauseRequest() {
        // Pauses only a playing player; a request while idle or preparing leaves the state
        // unchanged.
        if (player != null && player.isPlaying()) {
            player.pause();
            state = PlaybackState.Paused;
        }
    }

    private void handleStopRequest() {

        Log.i("TAG", "processStopRequest");
        // Releases before stopSelf; onDestroy will call releasePlayer again.
        releasePlayer();
        stopSelf();
    }

    private void releasePlayer() {
        // Shutdown only blocks new tasks; the running ProgressUpdater stops once the running flag
        // below is cleared.
        executor.shutdown();

        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }

        running = false;
        stopForeground(true);
        // Matches the id 1 that showNotification passes to notify.
        notificationManager.cancel(1);
    }

    private void initPlayer() {
        // Created once with both listeners and reused until releasePlayer sets it to null.
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
        }
    }

    private void showNotification() {

        @SuppressWarnings("deprecation")
        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setTicker("播放音乐");

        // These intents carry only an action and a package, so onStartCommand finds no "pos" and
        // keeps currentIndex.
        Intent stopIntent = new Intent(ACTION_STOP);
        Intent nextIntent = new Intent(ACTION_NEXT);
        stopIntent.setPackage(getPackageName());
        nextIntent.setPackage(getPackageName());
        // Both use request code 100, but their actions differ, so they remain separate
        // PendingIntents; FLAG_UPDATE_CURRENT refreshes an existing match.
        PendingIntent stopPI = PendingIntent.getService(this, 100, stopIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent nextPI = PendingIntent.getService(this, 100, nextIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Tapping the notification body opens MainActivity, reusing it if it is already on top.
        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent activityPI = PendingIntent.getActivity(this, 100,
                resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews views = new RemoteViews(getPackageName(),
                R.layout.notitiy_layout_1);
        views.setOnClickPendingIntent(R.id.ntyStopImgId, stopPI);
        views.setOnClickPendingIntent(R.id.ntyNextImgId, nextPI);
        views.setOnClickPendingIntent(R.id.rl2_notification, activityPI);

        if (currentAlbumArt == null) {
            views.setImageViewResource(R.id.photoId, R.drawable.ic_launcher);
        } else {
            views.setImageViewBitmap(R.id.photoId, currentAlbumArt);
        }

        // Reads currentSong directly; the title slot shows the display name stored as album.
        views.setTextViewText(R.id.titleTextId, currentSong.getAlbum());
        views.setTextViewText(R.id.contentTextId, currentSong.getArtist());
        builder.setContent(views);

        Notification notification = builder.build();

        // FLAG_NO_CLEAR：通知无法被清除
        notification.flags = Notification.FLAG_NO_CLEAR;
        // Id 1 is also given to startForeground, so both calls refer to one notification, which
        // releasePlayer cancels.
        notificationManager.notify(1, notification);

        this.startForeground(1, notification);
    }

    private void startProgressUpdates() {
        // Runs the progress loop on the executor's only thread for the service's lifetime.
        executor.execute(new ProgressUpdater(this));
    }
}
