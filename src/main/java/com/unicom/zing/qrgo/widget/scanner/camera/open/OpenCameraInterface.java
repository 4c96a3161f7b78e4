package com.unicom.zing.qrgo.widget.scanner.camera.open;

import android.hardware.Camera;

/**
 * Interface returns android.hardware.Camera to use.
 * <p>
 * 用于返回要开启的android.hardware.Camera
 */
public interface OpenCameraInterface {

    /**
     * Create an android.hardware.Camera and return it.
     * <p>
     * 创建一个开启相机
     */
    Camera open();

}
