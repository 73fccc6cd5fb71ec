/*
 * Backs a ListView with a list of songs: each getView call reuses or inflates a row from the given
 * layout, then writes the item's album and artist strings into the row's two text views.
 */
package su.dorrilia.media.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import su.dorrilia.media.R;
import su.dorrilia.media.model.MusicItem;

/**
 * One row a song: its title (the scanner keeps the display name in the album slot) and artist.
 */
public class MusicAdapter extends BaseAdapter {
    /**
     * Raw list: every element must be a MusicItem, since getView casts it and any other type
     * throws ClassCastException there.
     */
    private List songs;
    private LayoutInflater inflater;
    private int layout;

    public MusicAdapter(List songs, Context context, int layout) {
        this.songs = songs;
        this.inflater = LayoutInflater.from(context);
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public Object getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids move whenever the list is reordered or changed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflate only when no recycled row is offered; a reused row keeps its layout and only has
        // both texts overwritten.
        if (convertView == null) {
            convertView = inflater.inflate(layout, parent, false);
        }
        MusicItem song = (MusicItem) songs.get(position);
        ((TextView) convertView.findViewById(R.id.itemTitleId)).setText(song.getAlbum());
        ((TextView) convertView.findViewById(R.id.itemArtistId)).setText(song.getArtist());
        return convertView;
    }
}
