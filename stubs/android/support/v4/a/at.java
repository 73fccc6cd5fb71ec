/*
 * Routes ListFragment's item-click and activity-created callbacks to a and e.
 */
package android.support.v4.a;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for the support library's list fragment under its shrunk name: the framework's
 * ListFragment, with the shrunk members that MusicListFragment uses mapped onto it.
 */
public class at extends ListFragment {

    /** Item click. */
    public void a(ListView l, View v, int position, long id) {
    }

    /** Activity created. */
    public void e(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public final Activity c() {
        return getActivity();
    }

    public final void a(ListAdapter adapter) {
        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        a(l, v, position, id);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        e(savedInstanceState);
    }
}
