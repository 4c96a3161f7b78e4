// Stand-in for afinal's net.tsz.afinal.FinalBitmap: display(view, url) loads the image from its
// URL on a worker thread (with a small memory cache) and shows it in the view on the main thread.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {
    private static final String TAG = "FinalBitmap";
    /**
     * Only this memory cache is kept in this stub, unlike afinal's FinalBitmap, which also keeps
     * decoded images in a disk cache, so here an image is downloaded again once it leaves these 4
     * MB or the process ends.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static FinalBitmap instance;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** The URL each view waits for, so a recycled view does not show a stale image. */
    private final Map<View, String> pending = new WeakHashMap<View, String>();

    private FinalBitmap(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FinalBitmap create(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new FinalBitmap(context);
        }
        return instance;
    }

    public void display(final View view, final String uri) {
        if (view == null || uri == null || uri.length() == 0) return;
        Bitmap cached = CACHE.get(uri);
        pending.put(view, uri);
        if (cached != null) {
            show(view, cached);
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bmp = load(uri);
                if (bmp == null) return;
                CACHE.put(uri, bmp);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uri.equals(pending.get(view))) show(view, bmp);
                    }
                });
            }
        });
    }

    private void show(View view, Bitmap bmp) {
        pending.remove(view);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bmp);
        } else {
            view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bmp));
        }
    }

    private static Bitmap load(String uri) {
        InputStream in = null;
        try {
            in = new URL(uri).openStream();
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.w(TAG, "load failed: " + uri, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
