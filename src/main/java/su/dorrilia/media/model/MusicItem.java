/*
 * Plain holder for one audio entry read from the media store: id, album id, artist, album,
 * duration and file path.
 */
package su.dorrilia.media.model;

public class MusicItem {
    private int id;
    private int albumId;//专辑id
    private String artist; // 歌手
    private String album; // 专辑
    private long duration;//时长
    /**
     * File path, which MusicService passes to MediaPlayer as the data source.
     */
    private String data;  // 文件路径
    /**
     * No constructor sets this, so toString prints null for it.
     */
    private String albumImage;//专辑图片

    public MusicItem() {
    }

    /**
     * MusicScanner passes the file's display name in the album slot, so getAlbum returns that name
     * for scanned items.
     */
    public MusicItem(int id, int album_id, String artist, String album,
                     long duration, String path) {
        this.id = id;
        albumId = album_id;
        this.artist = artist;
        this.album = album;
        this.duration = duration;
        this.data = path;
    }

    public int getAlbumId() {
        return albumId;
    }

    public int getId() {
        return id;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "MusicItem [id=" + id + ", albumId=" + albumId + ", altist="
                + artist + ", album=" + album + ", duration=" + duration
                + ", data=" + data + ", albumImage=" + albumImage + "]";
    }


}
