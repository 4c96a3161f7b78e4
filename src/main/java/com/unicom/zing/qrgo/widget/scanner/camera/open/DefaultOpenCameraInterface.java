package com.unicom.zing.qrgo.widget.scanner.camera.open;

import android.hardware.Camera;

/**
 * Uses old open camera API.
 * <p>
 * 使用旧相机的API
 */
public final class DefaultOpenCameraInterface implements OpenCameraInterface {

    @Override
    public Camera open() {
        // Camera.open() with no id opens the first back-facing camera and returns null when the
        // device has none.
        return Camera.open();
    }
}
