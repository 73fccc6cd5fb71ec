/*
 * Runnable that MessageDispatcher.postSuccess posts to the main thread; when it runs, it hands the
 * message's obj to the dispatcher's current listener's onSuccess, or does nothing if no listener
 * is set.
 */
package su.dorrilia.media.messaging;

import android.os.Message;

class DeliverSuccessTask implements Runnable {

    final Message message;
    final MessageDispatcher dispatcher;

    DeliverSuccessTask(MessageDispatcher dispatcher,Message message) {
        this.dispatcher = dispatcher;
        this.message = message;
    }

    @Override
    public void run() {
        // The listener is read at run time, so one replaced after posting gets the result.
        if (dispatcher.listener != null) {
            dispatcher.listener.onSuccess(message.obj);
        }
    }
}
