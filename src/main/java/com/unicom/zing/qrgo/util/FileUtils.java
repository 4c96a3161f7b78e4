package com.unicom.zing.qrgo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image compression for uploads, and file deletion.
 */
public final class FileUtils {
    /** Longest side of a compressed image, in pixels. */
    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 80;

    /**
     * Writes srcPath, scaled down to MAX_SIDE and saved as JPEG, to destPath. A file that does not
     * decode as an image is copied as it is.
     */
    public static File compressFile(String srcPath, String destPath) {
        File dest = new File(destPath);
        // A bare file name has no parent, so mkdirs is skipped.
        if (dest.getParentFile() != null) {
            dest.getParentFile().mkdirs();
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Only the size is read here; no pixels are loaded.
        BitmapFactory.decodeFile(srcPath, bounds);
        int sample = 1;
        // The sample doubles until the longest side fits. For example, 2600 px needs sample 4 and
        // gives 650 px, because 2600 / 2 is still 1300.
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        OutputStream out = null;
        InputStream in = null;
        try {
            out = new FileOutputStream(dest);
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
                // Pixel memory is freed as soon as the JPEG is written, without waiting for
                // garbage collection.
                bitmap.recycle();
            } else {
                in = new FileInputStream(srcPath);
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            }
        } catch (IOException e) {
            // An I/O error is only logged. dest is still returned and may be empty or partly
            // written.
            LogUtil.e("compress failed: " + e.getMessage());
        } finally {
            close(in);
            close(out);
        }
        return dest;
    }

    /** Deletes the file if it is there; a null or blank path is ignored. */
    public static void delFile(String path) {
        if (path == null || path.trim().length() == 0) return;
        File file = new File(path);
        if (file.isFile()) {
            // Directories are never deleted.
            file.delete();
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
