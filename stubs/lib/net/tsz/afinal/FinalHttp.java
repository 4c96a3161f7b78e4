// Stand-in for afinal's net.tsz.afinal.FinalHttp: sends real GET and POST requests with
// HttpURLConnection on a worker thread and calls the AjaxCallBack hooks on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FinalHttp {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "FinalHttp");
            t.setDaemon(true);
            return t;
        }
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private static final int TIMEOUT = 30 * 1000;

    public void addHeader(String header, String value) {
        headers.put(header, value);
    }

    public void get(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
        if (params != null) {
            String query = params.getParamString();
            if (query.length() > 0) {
                url += (url.indexOf('?') < 0 ? "?" : "&") + query;
            }
        }
        send("GET", url, null, callBack);
    }

    public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
        send("POST", url, params == null ? "" : params.getParamString(), callBack);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void send(final String method, final String url, final String body,
                      final AjaxCallBack callBack) {
        final Map<String, String> sent = new LinkedHashMap<String, String>(headers);
        onMain(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod(method);
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    for (Map.Entry<String, String> h : sent.entrySet()) {
                        conn.setRequestProperty(h.getKey(), h.getValue());
                    }
                    if (body != null) {
                        byte[] bytes = body.getBytes("UTF-8");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type",
                                "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(bytes);
                        out.close();
                    }
                    final int status = conn.getResponseCode();
                    if (status >= 200 && status < 300) {
                        final String text = read(conn.getInputStream());
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(text);
                            }
                        });
                    } else {
                        final String msg = status + " " + conn.getResponseMessage();
                        fail(callBack, new IOException(msg), status, msg);
                    }
                } catch (IOException e) {
                    // A failed connection is reported once here and the request ends, unlike
                    // afinal's FinalHttp, which first retries the request through its retry
                    // handler before calling onFailure.
                    fail(callBack, e, 0, String.valueOf(e.getMessage()));
                } finally {
                    if (conn != null) conn.disconnect();
                }
            }
        });
    }

    private static void fail(final AjaxCallBack<?> callBack, final Throwable t, final int errorNo,
                             final String msg) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(t, errorNo, msg);
            }
        });
    }

    private static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
