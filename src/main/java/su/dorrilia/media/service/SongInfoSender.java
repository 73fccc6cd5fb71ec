/*
 * Thread that waits one second and then posts the service's current title, artist and album art
 * through MessageDispatcher.postFailure, so the registered ResultCallback receives them in
 * onFailure on the main thread.
 */
package su.dorrilia.media.service;

import android.os.Message;

import su.dorrilia.media.messaging.MessageDispatcher;

/**
 * 延迟一秒后发送当前歌曲的标题、歌手和专辑图片
 */
class SongInfoSender extends Thread {

    final MusicService service;

    SongInfoSender(MusicService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            sleep(1000);
        } catch (Exception ignored) {
        }

        // Array order is title, artist, bitmap, and the bitmap may be null.
        Object[] objs = {service.currentTitle, service.currentArtist, service.currentAlbumArt};
        Message msg = Message.obtain();
        msg.obj = objs;
        MessageDispatcher.getInstance().postFailure(msg);
    }
}
