/*
 * Loop on MusicService's executor that broadcasts the player's position and duration once a second
 * while it is playing, and exits when the service's running flag goes false.
 */
package su.dorrilia.media.service;

import android.content.Intent;

class ProgressUpdater implements Runnable {

    final MusicService service;

    ProgressUpdater(MusicService service) {
        this.service = service;
    }

    @Override
    public void run() {
        int interval = 1000;

        while (service.running) {
            // Nothing is broadcast while paused, preparing or without a player.
            if (MusicService.player != null && MusicService.player.isPlaying()) {
                Intent it = new Intent("com.example.player.progress.UPDATA");
                // Both values are MediaPlayer milliseconds, sent as the extras "currentPos" and
                // "duration".
                it.putExtra("currentPos", MusicService.player.getCurrentPosition());
                it.putExtra("duration", MusicService.player.getDuration());

                service.sendBroadcast(it);
            }

            try {
                // Sleeps even when nothing is playing, so the flag is checked about once a second;
                // an interrupt is swallowed and the loop goes on.
                Thread.sleep(interval);
            } catch (Exception ignored) {
            }
        }
    }
}
