// Stand-in for RxVolley's com.kymjs.rxvolley.http.RequestQueue: the worker threads requests run
// on, and the cache directory downloads are written to before they are moved to their place.
package com.kymjs.rxvolley.http;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {
    private final File cacheDir;
    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    private RequestQueue(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static RequestQueue newRequestQueue(File cacheDir) {
        cacheDir.mkdirs();
        return new RequestQueue(cacheDir);
    }

    public File getCacheDir() {
        return cacheDir;
    }

    public void add(Runnable request) {
        executor.execute(request);
    }
}
