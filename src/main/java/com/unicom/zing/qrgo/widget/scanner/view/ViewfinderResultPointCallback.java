/*
 * Forwards each possible result point that the ZXing decoder reports to the ScannerView it was
 * built with, so the view can mark it.
 */
package com.unicom.zing.qrgo.widget.scanner.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class ViewfinderResultPointCallback implements ResultPointCallback {

    private final ScannerView viewfinderView;

    public ViewfinderResultPointCallback(ScannerView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        viewfinderView.addPossibleResultPoint(point);
    }

}
