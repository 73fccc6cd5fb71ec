/*
 * Broadcast receiver registered by MusicService that seeks the shared player to the "progress"
 * extra of an "ACTION_SEEK_TO" broadcast.
 */
package su.dorrilia.media.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class ProgressReceiver extends BroadcastReceiver {

    final MusicService service;

    ProgressReceiver(MusicService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals("ACTION_SEEK_TO")) {
            // A missing extra seeks to 0; the value goes straight to seekTo, which takes
            // milliseconds.
            int progress = intent.getIntExtra("progress", 0);
            Log.i("TAG", "progress=" + progress);
            // Ignored while no player exists, such as before the first song or after release.
            if (MusicService.player != null) {
                MusicService.player.seekTo(progress);
            }
        }

    }
}
