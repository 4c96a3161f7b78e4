/*
 * Scans codes by taking single preview frames from the camera, turning each frame's luminance
 * plane to portrait and decoding it on a pool thread with a MultiFormatReader set up once in
 * onCreate. The camera can start only when both the preview surface (mHasSurface, kept by the
 * SurfaceHolder callbacks) and the camera permission are in place, so onResume, surfaceCreated and
 * the permission result all try startCamera. Each DecodeTask result either calls handleDecode,
 * which sets mDecoded and closes the camera for good, or asks for the next frame. onPause releases
 * the camera, and a resume reopens it unless a code was already read.
 */
package com.unicom.zing.qrgo.activities.qrscanner;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.util.LogUtil;
import com.unicom.zing.qrgo.widget.IOSStyleDialog;
import com.unicom.zing.qrgo.widget.scanner.camera.open.DefaultOpenCameraInterface;
import com.unicom.zing.qrgo.widget.scanner.common.executor.AsyncTaskExecInterface;
import com.unicom.zing.qrgo.widget.scanner.view.ScanHeaderView;
import com.unicom.zing.qrgo.widget.scanner.view.ScannerView;
import com.unicom.zing.qrgo.widget.scanner.view.ViewfinderResultPointCallback;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * QR/barcode scanner. Camera preview frames are decoded one at a time off the main thread until
 * one holds a code. Started for a result, it returns the text in EXTRA_RESULT (and the format
 * name in EXTRA_FORMAT) with RESULT_OK; started plainly, it shows the text and closes once read.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public static final String EXTRA_RESULT = "SCAN_RESULT";
    public static final String EXTRA_FORMAT = "SCAN_RESULT_FORMAT";

    private static final int REQUEST_CAMERA_PERMISSION = 1;
    /**
     * How long the success status stays on screen before a caller that asked for a result gets it
     * and the activity finishes.
     */
    private static final long RESULT_DISPLAY_MS = 600L;

    /**
     * Runs decode tasks on the shared thread pool instead of AsyncTask's default serial executor.
     */
    private final AsyncTaskExecInterface mTaskExec = new AsyncTaskExecInterface() {
        @Override
        public <T> void execute(AsyncTask<T, ?, ?> asyncTask, T... args) {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
        }
    };

    /**
     * One reader serves every frame: hints are set once in onCreate and decodeWithState reuses
     * them, so decodeFrame resets it after each frame.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();
    private SurfaceHolder mSurfaceHolder;
    private ScannerView mScannerView;
    private ScanHeaderView mHeaderView;
    private Camera mCamera;
    /**
     * True between surfaceCreated and surfaceDestroyed; the camera needs a live surface as its
     * preview display.
     */
    private boolean mHasSurface;
    /**
     * Set once a code is read; after that startCamera and requestFrame do nothing and late decode
     * results are dropped.
     */
    private boolean mDecoded;
    /**
     * A permission dialog pauses and resumes the activity, so without this flag each resume after
     * a denial would raise the request again.
     */
    private boolean mPermissionDenied;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_capture);
        mScannerView = (ScannerView) findViewById(R.id.capture_viewfinder);
        mHeaderView = (ScanHeaderView) findViewById(R.id.capture_header);
        mSurfaceHolder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
        findViewById(R.id.capture_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX,
                BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
                BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.ITF,
                BarcodeFormat.CODABAR));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderResultPointCallback(mScannerView));
        mReader.setHints(hints);

        mHeaderView.setViewHeight(mHeaderView.getLayoutParams().height);
        // The header places its icon by its width, so its status is shown again once laid out.
        mHeaderView.post(new Runnable() {
            @Override
            public void run() {
                mHeaderView.setStatus(mHeaderView.getStatus());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the surface survived the pause, the camera opens now; otherwise surfaceCreated opens
        // it when the surface arrives.
        if (mHasSurface) {
            startCamera();
        } else {
            mSurfaceHolder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        stopCamera();
        // While a surface exists the callback stays registered so surfaceDestroyed can still clear
        // mHasSurface; with no surface it is removed because onResume adds it again.
        if (!mHasSurface) {
            mSurfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!mHasSurface) {
            mHasSurface = true;
            startCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
    }

    private void startCamera() {
        // A resume after a successful read leaves the camera closed.
        if (mCamera != null || mDecoded) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // After a denial no new request is made, because cameraFailed has already shown the
            // failure.
            if (!mPermissionDenied) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            }
            return;
        }
        try {
            mCamera = new DefaultOpenCameraInterface().open();
            // A null from open takes the same failure path as an exception.
            if (mCamera == null) {
                throw new IOException("no back-facing camera");
            }
            Camera.Parameters parameters = mCamera.getParameters();
            // Continuous focus is set only where the device lists it; other devices keep their
            // default mode.
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(parameters);
            }
            // The screen is held in portrait and the sensor is landscape.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.startPreview();
            // Starts the decode loop: this request fetches the first frame, and each DecodeTask
            // that finds nothing requests the next.
            requestFrame();
        } catch (IOException | RuntimeException e) {
            LogUtil.e("CaptureActivity: camera unavailable " + e);
            // Releases a camera that opened but failed later in setup, leaving mCamera null so a
            // later resume can retry.
            stopCamera();
            cameraFailed();
        }
    }

    private void stopCamera() {
        if (mCamera != null) {
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void cameraFailed() {
        mHeaderView.setStatus(ScanHeaderView.STATUS_FAIL);
        showTip(getString(R.string.camera_unavailable));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // An empty grantResults, as from an interrupted request, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Without a surface the camera waits for surfaceCreated, whose startCamera now
                // passes the permission check.
                if (mHasSurface) {
                    startCamera();
                }
            } else {
                mPermissionDenied = true;
                cameraFailed();
            }
        }
    }

    private void requestFrame() {
        if (mCamera != null && !mDecoded) {
            // A one-shot callback delivers one frame and then clears itself, so each further frame
            // needs this call again.
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Height and width are passed swapped to match the portrait frame that decodeFrame builds
        // from the landscape preview.
        mScannerView.setFrameSize(size.height, size.width);
        mTaskExec.execute(new DecodeTask(size.width, size.height), data);
    }

    /**
     * Decodes the luminance (Y) plane of an NV21 preview frame after turning it upright (a
     * quarter turn clockwise, as the preview is shown), so barcodes held level on the portrait
     * screen read level; returns null when the frame holds no code.
     */
    Result decodeFrame(byte[] data, int width, int height) {
        // Only the first width*height bytes are read: in NV21 that is the whole Y plane, and the
        // chroma after it is ignored.
        byte[] upright = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Source pixel (x, y) lands in row x, column height-1-y of a frame that is height
                // wide. With width 4 and height 2, (0,0) goes to index 1 (row 0, column 1) and
                // (3,1) goes to index 6 (row 3, column 0).
                upright[x * height + height - y - 1] = data[y * width + x];
            }
        }
        // The data width and height are swapped to fit the rotated buffer, and the crop covers the
        // whole frame.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(upright, height, width, 0, 0, height, width, false);
        try {
            return mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            mReader.reset();
        }
    }

    private void handleDecode(Result result) {
        // Set first so that results still in flight are dropped in onPostExecute and startCamera
        // won't reopen the camera.
        mDecoded = true;
        stopCamera();
        mHeaderView.setStatus(ScanHeaderView.STATUS_SUC);
        final String text = result.getText();
        // getCallingActivity is non-null only when the activity was started with
        // startActivityForResult; that case returns the text and format instead of showing a
        // dialog.
        if (getCallingActivity() != null) {
            Intent data = new Intent();
            data.putExtra(EXTRA_RESULT, text);
            data.putExtra(EXTRA_FORMAT, result.getBarcodeFormat().name());
            setResult(RESULT_OK, data);
            // The finish waits RESULT_DISPLAY_MS so the success status is seen; the result set
            // above is delivered when the activity finishes.
            mHeaderView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, RESULT_DISPLAY_MS);
        } else {
            IOSStyleDialog.Builder builder = new IOSStyleDialog.Builder(this);
            builder.setTitle(getString(R.string.scan_result));
            builder.setMessage(text);
            builder.setRightButton(R.string.i_know, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.create().show();
        }
    }

    private class DecodeTask extends AsyncTask<byte[], Void, Result> {
        private final int mWidth;
        private final int mHeight;

        DecodeTask(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        @Override
        protected Result doInBackground(byte[]... frames) {
            return decodeFrame(frames[0], mWidth, mHeight);
        }

        @Override
        protected void onPostExecute(Result result) {
            // A result that arrives after finishing has begun, or after a code was already read,
            // is ignored.
            if (isFinishing() || mDecoded) {
                return;
            }
            if (result != null) {
                handleDecode(result);
            } else {
                // No code in this frame: the next one is requested, and it comes back through
                // onPreviewFrame.
                requestFrame();
            }
        }
    }
}
