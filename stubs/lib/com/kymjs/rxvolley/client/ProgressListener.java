// Stand-in for RxVolley's com.kymjs.rxvolley.client.ProgressListener: download progress, on the
// main thread.
package com.kymjs.rxvolley.client;

public interface ProgressListener {
    void onProgress(long transferredBytes, long totalSize);
}
