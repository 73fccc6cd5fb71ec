/*
 * Queries the external media store for rows flagged as music and turns each row into a MusicItem
 * appended to an in-memory list. ScanSongsTask calls scan on a background thread, and MusicService
 * later reads the list through getSongs. Each scan call appends to the same list, so a second call
 * adds the rows again, and getSongs returns that list object itself rather than a copy.
 */
package su.dorrilia.media.service;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import su.dorrilia.media.model.MusicItem;

/**
 * 从MediaStore读取本地音乐列表
 */
public class MusicScanner {

    private List<MusicItem> songs = new ArrayList<>();
    private ContentResolver resolver;

    public MusicScanner(ContentResolver resolver) {
        this.resolver = resolver;
    }

    public void scan() {

        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // A null projection returns all columns; the selection keeps only rows whose IS_MUSIC
        // column is 1.
        Cursor cursor = resolver.query(uri, null, MediaStore.Audio.Media.IS_MUSIC + "=1", null, null);

        // 拿到数据
        if (cursor == null) {
            // A null cursor leaves the list unchanged and needs no close.
            Log.i("TAG", "read error!");
        } else if (!cursor.moveToFirst()) {
            // An empty result is logged, the cursor is closed and the list stays as it was.
            Log.i("TAG", "no data!");
            cursor.close();
        } else {
            // Column indexes are looked up once before the loop; DISPLAY_NAME stands in for the
            // title.
            int idC = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int artistC = cursor
                    .getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int titleC = cursor
                    .getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
            int durationC = cursor
                    .getColumnIndex(MediaStore.Audio.Media.DURATION);
            int pathC = cursor
                    .getColumnIndex(MediaStore.Audio.Media.DATA);
            int albumIdC = cursor
                    .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);

            // A do-while loop, because moveToFirst has already placed the cursor on the first row
            // and a plain while on moveToNext would skip it.
            do {
                int id = cursor.getInt(idC);
                int albumId = cursor.getInt(albumIdC);
                String artist = cursor.getString(artistC);
                String title = cursor.getString(titleC);
                long duration = cursor.getLong(durationC);

                String path = cursor.getString(pathC);
                // The display name goes into the album slot, which MusicService later shows as the
                // song title.
                MusicItem song = new MusicItem(id, albumId,
                        artist, title, duration, path);
                songs.add(song);

            } while (cursor.moveToNext());

            Log.i("TAG", "musicList=" + songs);
            cursor.close();
        }
    }

    /**
     * The returned list is the live one that scan appends to.
     */
    public List<MusicItem> getSongs() {
        return songs;
    }
}
