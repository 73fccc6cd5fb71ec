package su.dorrilia.media.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/**
 * Stand-in for the device's media library (authority "media"): audio rows in an in-memory SQLite
 * table, filled by load() from a song list file, one song a line:
 * {@code display name|artist|duration ms|file path|album id|is_music (1 or 0)}.
 * Album art for album N is the file album-N.png beside the list; for song N (used when its album id
 * is negative) song-N.png.
 */
public class MediaProvider extends ContentProvider {
    private SQLiteDatabase db;
    private File folder;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, artist TEXT, _display_name TEXT,"
                + " duration INTEGER, _data TEXT, album_id INTEGER, is_music INTEGER)");
        return true;
    }

    public void load(File songList) throws IOException {
        folder = songList.getAbsoluteFile().getParentFile();
        for (String line : Files.readAllLines(songList.toPath())) {
            String[] fields = line.split("\\|");
            if (fields.length < 6) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("_display_name", fields[0]);
            values.put("artist", fields[1]);
            values.put("duration", Long.parseLong(fields[2].trim()));
            values.put("_data", fields[3]);
            values.put("album_id", Integer.parseInt(fields[4].trim()));
            values.put("is_music", Integer.parseInt(fields[5].trim()));
            db.insert("audio", null, values);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // The uri is ignored here, so every query reads the one audio table, unlike Android's
        // media provider, which picks its table (audio media, albums, artists and so on) from the
        // uri it is given.
        return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * external/audio/albumart/N or external/audio/media/N/albumart.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> path = uri.getPathSegments();
        String prefix = "albumart".equals(path.get(2)) ? "album-" : "song-";
        File art = new File(folder, prefix + path.get(3) + ".png");
        return ParcelFileDescriptor.open(art, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // This stub always answers null, where Android's media provider gives a MIME type for its
        // audio uris, such as vnd.android.cursor.dir/audio for the media list.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are refused here with UnsupportedOperationException, while Android's media
        // provider accepts inserts, deletes and updates on its audio rows.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
