/*
 * Notified when a song scan completes; ScanSongsTask calls it after MusicScanner.scan returns.
 */
package su.dorrilia.media.callback;

public interface SongsLoadedListener {

    public void onSongsLoaded();
}
