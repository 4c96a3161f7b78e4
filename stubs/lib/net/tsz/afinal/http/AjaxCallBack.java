// Stand-in for afinal's net.tsz.afinal.http.AjaxCallBack (afinal 0.5.x is served by no registry).
// FinalHttp calls these hooks on the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    /** Before the request is sent. */
    public void onStart() {
    }

    /** With the response body (a String) for a 2xx reply. */
    public void onSuccess(T t) {
    }

    /** errorNo is the HTTP status, or 0 when no reply came. */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
