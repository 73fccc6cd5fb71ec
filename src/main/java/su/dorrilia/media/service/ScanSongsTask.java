/*
 * AsyncTask that runs MusicScanner.scan off the main thread and then calls the listener on the
 * main thread, which MusicService uses to leave its Retrieving state.
 */
package su.dorrilia.media.service;

import android.os.AsyncTask;

import su.dorrilia.media.callback.SongsLoadedListener;

/**
 * 在后台扫描歌曲，完成后回调SongsLoadedListener
 */
public class ScanSongsTask extends AsyncTask<Void, Void, Void> {

    private MusicScanner scanner;
    private SongsLoadedListener listener;

    public ScanSongsTask(MusicScanner scanner, SongsLoadedListener listener) {
        this.scanner = scanner;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Fills the scanner's list in place; the result travels through the scanner, not the
        // return value.
        scanner.scan();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // 异步类拿到后直接回调SongsLoadedListener
        listener.onSongsLoaded();
    }
}
