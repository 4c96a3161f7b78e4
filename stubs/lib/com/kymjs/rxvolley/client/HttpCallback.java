// Stand-in for RxVolley's com.kymjs.rxvolley.client.HttpCallback: the outcome of a request.
// onSuccessInAsync runs on the worker thread, the others on the main thread. For a download the
// response is the path of the stored file.
package com.kymjs.rxvolley.client;

public abstract class HttpCallback {

    public void onSuccessInAsync(byte[] t) {
    }

    public void onSuccess(String t) {
    }

    /** errorNo: the HTTP status, or -1 when no reply came. */
    public void onFailure(int errorNo, String strMsg) {
    }
}
