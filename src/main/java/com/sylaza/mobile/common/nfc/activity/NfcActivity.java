/*
 * Reads an NFC card for a calling activity and hands the card data back as an activity result.
 * onCreate checks for an adapter, offers to open the system NFC settings when NFC is off, keeps
 * the CMDS string extra, and then runs the launching intent through onNewIntent. While the
 * activity is resumed, foreground dispatch sends IsoDep, NfcV and NfcF tags back to this same
 * single-top activity, where CardManager.load turns the tag and the parsed commands into data. A
 * result with non-empty isOk and msg fields is returned under NFC_DATA with result code 1;
 * otherwise the user is asked to hold the card closer and try again.
 */
package com.sylaza.mobile.common.nfc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;

import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;
import com.sylaza.mobile.R;
import com.sylaza.mobile.common.nfc.util.CardManager;
import com.sylaza.mobile.ui.comp.dialog.ConfirmDialog;
import com.sylaza.mobile.ui.helper.HintHelper;
import com.sylaza.mobile.util.MobileRefleck;

import java.io.IOException;

/**
 * NFC刷卡读取数据
 */
@SuppressLint("NewApi")
public class NfcActivity extends Activity {

    /**
     * Intent extra key for the command string. The string is parsed into a DataMap and passed to
     * CardManager.load for every tag.
     */
    public static final String CMDS = "CMDS";

    /**
     * Result extra key under which the card data is returned, as the text form of the IData.
     */
    public static final String NFC_DATA = "NFC_DATA";
    
    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;

    /**
     * Each inner array is one alternative for foreground dispatch, so a tag matches if it supports
     * any one of the three technologies.
     */
    private static String[][] techlists;
    private static IntentFilter[] filters;
    
    private String cmdsStr = "";

    static {
        try {
            techlists = new String[][] { { IsoDep.class.getName() }, { NfcV.class.getName() },
                    { NfcF.class.getName() }, };
            filters = new IntentFilter[] { new IntentFilter("android.nfc.action.TECH_DISCOVERED", "*/*") };
        } catch (IntentFilter.MalformedMimeTypeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nfcard);
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // SINGLE_TOP makes dispatched tags arrive through onNewIntent on this instance instead of
        // starting a new copy of the activity.
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        if (nfcAdapter == null) {
            HintHelper.alert(this, "手机没有NFC功能");
        } else {
            if (!nfcAdapter.isEnabled()) {
                ConfirmDialog confirm = new ConfirmDialog(this, "提示", "您手机的NFC功能未打开，是否需要打开NFC功能？") {// 采用内部类的形式重写对话框的按钮事件
                    @Override
                    protected void okEvent() {
                        try {
                            // The settings action name is read through reflection rather than
                            // referenced directly.
                            String nfcSettings = (String) MobileRefleck.getStaticProperty(Settings.class, "ACTION_NFC_SETTINGS");
                            NfcActivity.this.startActivity(new Intent(nfcSettings));
                        } catch (Exception e) {
                            NfcActivity.this.error(e);
                        }
                    }
                };
                confirm.show();
            }
        }

        Intent intent = this.getIntent();
        if (intent != null) {
            cmdsStr = intent.getStringExtra("CMDS");
        }
        // Handles a tag carried by the launching intent itself; an intent without a tag extra does
        // nothing here.
        onNewIntent(this.getIntent());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this); // 使当前Activity失去响应NFC设备的能力
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nfcAdapter != null) {
            // Dispatch is enabled only while resumed and turned off again in onPause, because
            // foreground dispatch applies only to the activity in the foreground.
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, filters, techlists); // 设置当前Activity优先响应NFC设备
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The commands are parsed again from cmdsStr for each tag that arrives.
        IData cmds = new DataMap(cmdsStr);
        Parcelable tagp = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tagp != null) {
            try {
                IData nfcData = CardManager.load(tagp, cmds);
                // Both isOk and msg must be present and non-empty. For example, a result with isOk
                // set but msg missing still counts as no card data, and the activity stays open
                // for another read.
                if (nfcData == null || "".equals(nfcData.getString("isOk", "")) || "".equals(nfcData.getString("msg", ""))) {
                    HintHelper.tip(this, "没有卡片信息，请将卡片靠近手机后盖尝试重新读取。");
                } else {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(NFC_DATA, nfcData.toString());
                    setResult(1, returnIntent);
                    finish();
                }
            } catch (IOException e) {
                this.error(e);
            }
        }
    }

    private void error(Exception e) {
        e.printStackTrace();
        HintHelper.alert(this, "NFC使用异常");
    }

}
