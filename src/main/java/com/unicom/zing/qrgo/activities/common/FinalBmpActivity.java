/*
 * Base web-view activity whose subclasses must supply a FinalBitmap for loading images.
 */
package com.unicom.zing.qrgo.activities.common;

import com.unicom.zing.qrgo.jsNative.activities.AGXBWebViewActivity;

import net.tsz.afinal.FinalBitmap;

/**
 * 提供FinalBitmap的类
 */

public abstract class FinalBmpActivity extends AGXBWebViewActivity {
    public abstract FinalBitmap getFinalBitmap();
}
