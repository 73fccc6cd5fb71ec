/*
 * Runnable that MessageDispatcher.postFailure posts to the main thread; when it runs, it hands the
 * message's obj to the dispatcher's current listener, or does nothing if no listener is set.
 */
package su.dorrilia.media.messaging;

import android.os.Message;

class DeliverFailureTask implements Runnable {

    final MessageDispatcher dispatcher;
    final Message message;

    DeliverFailureTask(MessageDispatcher dispatcher, Message message) {
        this.dispatcher = dispatcher;
        this.message = message;
    }

    @Override
    public void run() {
        // The listener is read when the task runs, not when it was posted, so a listener set or
        // cleared in between takes effect.
        if (dispatcher.listener != null) {
            dispatcher.listener.onFailure(message.obj);
        }
    }
}
