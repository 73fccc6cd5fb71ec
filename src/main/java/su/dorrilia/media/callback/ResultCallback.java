/*
 * Two-outcome callback that MessageDispatcher calls on the main thread with a Message's obj.
 */
package su.dorrilia.media.callback;

public interface ResultCallback {

    public void onSuccess(Object result);

    public void onFailure(Object result);
}
