/*
 * Has no screen content of its own: it launches the scanner on first creation and, on a successful
 * result, forwards the scanned text as the "ICCID" extra.
 */
package com.unicom.zing.qrgo.activities.airNetIn;

import android.content.Intent;
import android.os.Bundle;

import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.activities.qrscanner.CaptureActivity;

/**
 * 空中入网的入口：扫码扫出 SIM 卡的 ICCID，带着它打开 BtAirNetInActivity；取消扫码则返回
 */
public class AirNetInScanActivity extends BaseActivity {
    private static final int REQUEST_SCAN_ICCID = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when the activity is recreated, so a restored instance does not open a second
        // scanner.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_SCAN_ICCID);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            startActivity(new Intent(this, BtAirNetInActivity.class).putExtra("ICCID", data.getStringExtra(CaptureActivity.EXTRA_RESULT)));
        }
        // Runs for every result, including a cancelled scan, so this screen closes once the
        // scanner returns.
        finish();
    }
}
