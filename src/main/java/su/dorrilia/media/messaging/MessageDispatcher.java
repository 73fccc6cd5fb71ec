/*
 * Process-wide singleton that moves results onto the main thread: postSuccess and postFailure each
 * wrap a Message in a task posted to a main-looper Handler, and that task calls the single
 * registered ResultCallback.
 */
package su.dorrilia.media.messaging;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import su.dorrilia.media.callback.ResultCallback;

public class MessageDispatcher {

    private static MessageDispatcher instance = new MessageDispatcher();

    /**
     * Package-visible so the deliver tasks can read it; only one listener is held at a time, and
     * either setter replaces it.
     */
    ResultCallback listener;

    private MessageDispatcher() {

    }

    public static MessageDispatcher getInstance() {
        return instance;
    }

    public void postSuccess(Message message) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new DeliverSuccessTask(this,message));
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    public void postFailure(Message message) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new DeliverFailureTask(this,message));
    }

    /**
     * Same effect as setListener.
     */
    public void setResultListener(ResultCallback listener) {
        this.listener = listener;
    }
}
