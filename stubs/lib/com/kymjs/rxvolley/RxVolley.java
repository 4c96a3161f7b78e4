// Stand-in for RxVolley (com.kymjs.rxvolley.RxVolley, served by no registry): download() really
// downloads the URL with HttpURLConnection into the queue's cache directory, reports progress,
// then moves the file to storeFilePath.
package com.kymjs.rxvolley;

import android.os.Handler;
import android.os.Looper;

import com.kymjs.rxvolley.client.HttpCallback;
import com.kymjs.rxvolley.client.ProgressListener;
import com.kymjs.rxvolley.http.RequestQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Hands each download to the request queue as one job, creating a queue under the temp directory
 * on first use if none was set. Progress, failure and onSuccess are posted to the main looper,
 * while onSuccessInAsync runs on the job's own thread just before onSuccess is posted. A non-2xx
 * status reports failure before any file is written, and a failed read or move deletes the temp
 * file.
 */
public class RxVolley {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static RequestQueue requestQueue;

    public static synchronized boolean setRequestQueue(RequestQueue queue) {
        requestQueue = queue;
        return true;
    }

    private static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = RequestQueue.newRequestQueue(new File(System.getProperty("java.io.tmpdir"), "rxvolley"));
        }
        return requestQueue;
    }

    public static void download(final String storeFilePath, final String url,
                                final ProgressListener progressListener, final HttpCallback callback) {
        final RequestQueue queue = getRequestQueue();
        queue.add(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                File temp = new File(queue.getCacheDir(), "download-" + System.nanoTime());
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    int status = conn.getResponseCode();
                    if (status < 200 || status >= 300) {
                        fail(callback, status, status + " " + conn.getResponseMessage());
                        return;
                    }
                    final long total = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(temp);
                    long done = 0;
                    long reported = -1;
                    try {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            done += n;
                            // At most one report per percent (per 64 KB, with total -1, when the
                            // size is unknown); the complete one comes once the file is in place.
                            long step = total > 0 ? done * 100 / total : done >> 16;
                            if (progressListener != null && step != reported && (total <= 0 || done < total)) {
                                reported = step;
                                progress(progressListener, done, total > 0 ? total : -1);
                            }
                        }
                    } finally {
                        in.close();
                        out.close();
                    }
                    File target = new File(storeFilePath);
                    if (target.getParentFile() != null) target.getParentFile().mkdirs();
                    if (target.exists()) target.delete();
                    if (!temp.renameTo(target)) {
                        throw new IOException("cannot move the download to " + storeFilePath);
                    }
                    if (progressListener != null) progress(progressListener, done, done);
                    if (callback != null) {
                        callback.onSuccessInAsync(storeFilePath.getBytes("UTF-8"));
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(storeFilePath);
                            }
                        });
                    }
                } catch (IOException e) {
                    temp.delete();
                    fail(callback, -1, String.valueOf(e.getMessage()));
                } finally {
                    if (conn != null) conn.disconnect();
                }
            }
        });
    }

    private static void progress(final ProgressListener listener, final long done, final long total) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(done, total);
            }
        });
    }

    private static void fail(final HttpCallback callback, final int errorNo, final String msg) {
        if (callback == null) return;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(errorNo, msg);
            }
        });
    }
}
