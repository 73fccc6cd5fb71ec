/*
 * Builds a MusicAdapter over a song list handed in through setSongs, and in a(...) sends the play
 * action with the given position to this app's service.
 */
package su.dorrilia.media.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.a.at;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import su.dorrilia.media.R;
import su.dorrilia.media.adapter.MusicAdapter;

public class MusicListFragment extends at {
    private List songs;
    private MusicAdapter adapter;

    @Override
    public void a(ListView l, View v, int position, long id) {
        // The action string equals MusicService's ACTION_PLAY, and "pos" becomes its currentIndex
        // when in range.
        Intent it = new Intent("com.example.player.PLAY");
        it.putExtra("pos", position);
        // Limiting the intent to this package lets startService resolve it without naming a
        // component.
        it.setPackage(c().getPackageName());
        c().startService(it);
    }

    /**
     * Must be called before e runs, because the adapter is built once from whatever list is set at
     * that point.
     */
    public void setSongs(List songs) {
        this.songs = songs;
    }

    @Override
    public void e(Bundle savedInstanceState) {
        super.e(savedInstanceState);

        // Created only once; later setSongs calls do not reach the existing adapter.
        if (adapter == null) {
            adapter = new MusicAdapter(
                    songs, c(), R.layout.music_item_3);
            a(adapter);
        }
    }
}
