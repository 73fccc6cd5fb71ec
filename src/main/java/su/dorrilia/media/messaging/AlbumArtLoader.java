/*
 * Decodes an album cover bitmap by opening a read-only file descriptor from the media content
 * provider, looked up by album id or, when no album id is given, by song id.
 */
package su.dorrilia.media.messaging;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

/**
 * 自己获取专辑封面
 */
public class AlbumArtLoader {

    private static final BitmapFactory.Options sOptions = new BitmapFactory.Options();
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    /**
     * A negative id means "not given", and passing both negative throws; null comes back when the
     * provider gives no descriptor, when decoding fails, or when opening throws an IOException,
     * which includes a missing file.
     */
    public Bitmap loadAlbumArt(Context context, long songid, long albumid) {
        Bitmap bm = null;

        if (albumid < 0 && songid < 0) {
            throw new IllegalArgumentException("Must specify an album or a song id");
        }

        try {
            // Album id takes priority: songid 42 with albumid -1 opens
            // .../audio/media/42/albumart, while albumid 7 opens .../audio/albumart/7 whatever the
            // song id.
            if (albumid < 0) {
                Uri uri = Uri.parse("content://media/external/audio/media/" + songid + "/albumart");
                ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                if (pfd != null) {
                    bm = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
                    // The descriptor is closed only after decoding, because the decoder reads
                    // through it.
                    pfd.close();
                }
            } else {
                Uri uri = ContentUris.withAppendedId(ALBUM_ART_URI, albumid);
                ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                if (pfd != null) {
                    bm = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
                    pfd.close();
                }
            }
        } catch (IOException ex) {

        }

        return bm;
    }
}
