/*
 * Drives a Bluetooth SIM and ID card reader through a shared BtReadClient, which must first be
 * initialised against a remote server and then connected to a bonded Bluetooth device. link() does
 * both steps and records the outcome in isConnectToServer and isConnectDevice, which the SDK
 * listeners also update. readSimCard reads the ICCID and IMSI state and remembers in isWhiteCard
 * whether the card is blank; writeSimCard depends on that value, so a SIM read must come before a
 * write. The read methods store their results in the inherited mBtDtResult and then fire a
 * JavaScript callback on the activity, while writeSimCard only stores its result. The SIM methods
 * call link() again when either flag is false, but readIdCard only checks the flags.
 */
package com.unicom.zing.qrgo.jsNative.btDevice.kaer8003;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.cyrelio.sdk.IDCardItem;
import com.cyrelio.sdk.OnClientCallback;
import com.cyrelio.sdk.bt.BtReadClient;
import com.cyrelio.sdk.bt.OnBluetoothListener;
import com.cyrelio.sdk.utils.CardCode;
import com.unicom.zing.qrgo.jsNative.activities.AGXBWebViewActivity;
import com.unicom.zing.qrgo.jsNative.btDevice.BtDtReader;
import com.unicom.zing.qrgo.jsNative.btDevice.IdCardInfo;
import com.unicom.zing.qrgo.util.Config;
import com.unicom.zing.qrgo.util.Md5;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BtKaerNewReader extends BtDtReader { // 私有成员
    /**
     * The server host comes from configuration and is passed to init() in link(), together with
     * the port, user name and password digest.
     */
    private final String SERVER_ADDRESS = Config.getStr("kaerServerAddress");
    private final int SERVER_PORT = 7443;
    private final String USER_NAME = "admin";
    private final String USER_PSW = "" + Md5.digest("YOUR_PASSWORD");
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothDevice mBluetoothDevice;
    private BtReadClient mReadClient;
    /**
     * isConnectToServer is set by link() from init()'s return code and by onConnectChange, where
     * status 1 means connected; isConnectDevice is set by link() and the Bluetooth listener, and
     * cleared by close() and disConnect().
     */
    private Boolean isConnectToServer = false;
    private Boolean isConnectDevice = false;
    /**
     * Keeps isConnectDevice in step with the SDK's Bluetooth state, so a lost link makes the next
     * readSimCard or writeSimCard call link() again.
     */
    private OnBluetoothListener mBluetoothListener = new OnBluetoothListener() {
        @Override
        public void connectResult(boolean isConnect) {// 连接蓝牙的结果
            isConnectDevice = isConnect;
        }

        @Override
        public void connectionLost() {// 断开蓝牙的回调
            isConnectDevice = false;
        }
    };
    /**
     * Only onConnectChange changes any state; the progress callbacks do nothing.
     */
    private OnClientCallback mCallBack = new OnClientCallback() {
        @Override
        public void preExcute(long waitTime) {// 耗时操作开始后的等待时间
        }

        @Override
        public void updateProgress(int progress) {// 耗时操作的进度条百分比
        }

        @Override
        public void onConnectChange(int status) {// 连接服务器的结果
            isConnectToServer = status == 1;
        }
    };
    /**
     * Holds one of two labels, set only after a successful IMSI read (the blank-card label when
     * cardState[0] is 0). It stays null until such a read, and a failed read leaves the previous
     * label in place.
     */
    private String isWhiteCard;
    private String mICCID;
    /**
     * The last init() return code, appended to the server-failure descriptions.
     */
    private int result;

    /**
     * 构造函数
     *
     * @param context 参数一：上下文
     */
    public BtKaerNewReader(AGXBWebViewActivity context) {
        mActivity = context;
        if (mReadClient == null) {
            mReadClient = BtReadClient.getInstance();
        }
        // Both listeners are registered before any link() call, so connection changes update the
        // flags from the start.
        mReadClient.setBluetoothListener(mBluetoothListener);
        mReadClient.setClientCallback(mCallBack);
    }

    /**
     * 蓝牙连接操作
     *
     * @param btAddress 蓝牙地址
     * @return 是否配对成功
     */
    @Override
    public boolean link(String btAddress) {
        // init() runs on every link() call, even when already connected. A return of 0 counts as
        // connected to the server, and any other code is kept in result for error texts.
        result = mReadClient.init(mActivity, SERVER_ADDRESS, SERVER_PORT, USER_NAME, USER_PSW);
        Log.i("Kaer8003","开始连接，初始化结果："+result);
        if(result==0) isConnectToServer=true;
        else isConnectToServer=false;
        try {
            // The Bluetooth step runs only when init succeeded and no device is connected yet; if
            // the device is already connected, the method goes straight to the final check.
            if (!isConnectDevice && isConnectToServer) {
                if (mBluetoothAdapter == null) {
                    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                }
                // Reset so that an address not found among the bonded devices leaves the device
                // null; only paired devices are searched.
                mBluetoothDevice = null;
                Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
                for (BluetoothDevice devices : bondedDevices) {
                    if (devices.getAddress().equals(btAddress)) {
                        mBluetoothDevice = devices;
                    }
                }
                Log.i("Kaer8003",mBluetoothDevice.getName());
                if (mBluetoothDevice != null) {
                    isConnectDevice = mReadClient.connectBt(mBluetoothDevice);
                }
                Log.i("Kaer8003","开始连接蓝牙，连接结果："+isConnectDevice);
            }
        }catch (Exception ex){
            ex.printStackTrace();
            return false;
        }
        // mBtAddress changes only on full success, so later reconnects reuse the last address that
        // worked.
        if (isConnectToServer && isConnectDevice) {
            Log.i("kaer8003", "link():链接蓝牙成功");
            mBtAddress=btAddress;
            return true;
        }else return false;
    }

    /**
     * 读取SIM卡
     *
     * @param callback 回调函数名
     */
    @Override
    public void readSimCard(final String callback) {
        mBtDtResult.setSimReadResult(null);
        // The reconnect's return value is ignored; only an empty ICCID below is treated as
        // failure, and the flags choose which failure text is reported.
        if (!isConnectDevice || !isConnectToServer) link(mBtAddress);
        mICCID = mReadClient.readICCID();
        Map<String, String> simReadResult = new HashMap<>();
        if (TextUtils.isEmpty(mICCID)) {
            simReadResult.put("state", "-1");
            simReadResult.put("desc", isConnectToServer ? "连接蓝牙失败" : "连接服务器失败" + result);
            mBtDtResult.setSimReadResult(simReadResult);
            mActivity.doJsCallback(callback); // 回调JS
        } else {
            // Each IMSI buffer holds 15 bytes, and each length is a single byte.
            byte[] cardState = new byte[1];
            byte[] imsi2G = new byte[15];
            byte[] imsiLen2G = new byte[1];
            byte[] imsi3G = new byte[15];
            byte[] imsiLen3G = new byte[1];
            // A return value of 1 means the read succeeded. In that case cardState[0] == 0 marks a
            // blank card, and any other value marks a written card.
            int readIMSIResult = mReadClient.ReadIMSI((byte) 0x03, cardState, imsi2G, imsiLen2G, imsi3G, imsiLen3G);
            // Example: a return of 1 with cardState[0] == 0 yields state "0" and marks the card
            // blank. Any other return leaves out state and iccid, and stores only the SDK's
            // description of the code.
            if (readIMSIResult == 1) {
                simReadResult.put("state", cardState[0] + "");
                isWhiteCard=cardState[0]==0?"白卡":"成卡";
                simReadResult.put("iccid", mICCID);
            }else{
                //错误码描述信息
                simReadResult.put("desc", CardCode.errorCodeDescription(readIMSIResult));
            }
            mBtDtResult.setSimReadResult(simReadResult);
            mActivity.doJsCallback(callback); // 回调JS
        }
    }

    /**
     * 给SIM卡写数据
     *
     * @param imsi  参数一：imsi
     * @param smsNo 参数二：短信中心号
     */
    @Override
    public void writeSimCard(String imsi, String smsNo) {
        if (!isConnectToServer || !isConnectDevice) {
            link(mBtAddress);
        }
        Log.i("kaer8003", "开始写卡操作");
        mBtDtResult.setSimReadResult(null);
        Map<String, String> simWriteResult = new HashMap<>();
        String writeSimResult = "false";
        Log.i("kaer8003", "iswriteCard" + isWhiteCard);
        // Writes only when the last SIM read marked the card blank. Otherwise desc reports the
        // card as already written, quoting the last ICCID, and result stays "false".
        if (!TextUtils.isEmpty(isWhiteCard) && "白卡".equals(isWhiteCard)) {
            byte[] oralBytes = imsi.getBytes();
            byte[] bts = new byte[15];
            Log.i("kaer8003", "imsi.length" + imsi.length());
            // A 15-character IMSI fills bts exactly, and a longer one keeps only its first 15
            // bytes. A shorter one is not written, leaving result "false" with no desc.
            if (imsi.length() >= 15) {
                for (int i1 = 0; i1 < 15; i1++) {
                    bts[i1] = oralBytes[i1];
                }
                int writeResult = mReadClient.WriteIMSI(bts, bts);
                Log.i("kaer8003", CardCode.errorCodeDescription(writeResult) + "");
                Log.i("kaer8003", "writeResult" + writeResult);
                // Only a return of 1 counts as success. The SMS-centre write that follows has its
                // return value ignored, so result becomes "true" whatever that write does.
                switch (writeResult) {
                    case 1:
                        mReadClient.WriteSMSC(smsNo, (byte) 0x01);
                        writeSimResult = "true";
                        break;
                    default:
                        Log.i("kaer8003", writeResult + "...writeresult");
                        break;
                }
            }
        } else simWriteResult.put("desc", "此卡已写，卡号：" + mICCID);
        simWriteResult.put("result", writeSimResult);
        // No JS callback is fired here; the result is only stored.
        mBtDtResult.setSimWriteResult(simWriteResult);
    }

    /**
     * 读取身份证
     *
     * @param callback 回调函数名
     */
    @Override
    public void readIdCard(final String callback) {
        //判断蓝牙有没有连接上
        if (isConnectDevice && isConnectToServer) {
            // Blocks the calling thread until the SDK returns; no reconnect is attempted here.
            IDCardItem item = mReadClient.readCertWithBlocking();
            //返回对象IDCard中的信息
            IdCardInfo idCardInfo = new IdCardInfo();
            // retCode 1 maps to code "0". Codes 3 and 4 give code "1" with that number as errCode
            // and the same server-not-connected text. Any other code sets errCode to the SDK's
            // description text, not a number.
            switch (item.retCode) {
                case 1: {
                    idCardInfo.setName(item.partyName);
                    idCardInfo.setIdNo(item.certNumber);
                    idCardInfo.setValidStartDate(item.effDate);
                    idCardInfo.setValidEndDate(item.expDate);
                    idCardInfo.setAddress(item.certAddress);
                    idCardInfo.setNation(item.nation);
                    idCardInfo.setCode("0");
                    idCardInfo.setDesc("成功");
                    // The portrait is encoded as PNG, for which the quality value has no effect,
                    // and is stored through setAvatarJpg; a missing bitmap leaves the avatar
                    // unset.
                    if (item.picBitmap != null) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        item.picBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        idCardInfo.setAvatarJpg(
                                out.toByteArray()
                        );
                    }
                }
                break;
                case 3:
                    idCardInfo.setCode("1");
                    idCardInfo.setErrCode("3");
                    idCardInfo.setDesc("服务器未连接");
                    break;
                case 4:
                    idCardInfo.setCode("1");
                    idCardInfo.setErrCode("4");
                    idCardInfo.setDesc("服务器未连接");
                    break;
                default:
                    idCardInfo.setCode("1");
                    idCardInfo.setErrCode(CardCode.errorCodeDescription(item.retCode));
                    idCardInfo.setDesc("其他原因");
                    break;
            }
            setResult(idCardInfo, callback);
        } else {
            IdCardInfo idCardInfo = new IdCardInfo();
            idCardInfo.setCode("1");
            // The description is chosen from the flags in the same way as in readSimCard.
            idCardInfo.setErrCode("-13");
            idCardInfo.setDesc(isConnectToServer ? "连接蓝牙失败" : "连接服务器失败" + result);
            mBtDtResult.setIdCardReadResult(idCardInfo);
            mActivity.doJsCallback(callback); // 回调JS
        }
    }

    /**
     * On success, storing the result and the JS callback are wrapped in the Runnable passed to
     * setToken, so they happen only when that Runnable runs; failures are published at once.
     */
    private void setResult(final IdCardInfo idCardInfo, final String callback) {
        //读取成功时，经 setToken 回调后再回传结果
        if ("0".equals(idCardInfo.getCode())) {
            idCardInfo.setToken(new Runnable() {
                @Override
                public void run() {
                    mBtDtResult.setIdCardReadResult(idCardInfo);
                    mActivity.doJsCallback(callback); // 回调JS
                }
            });
        } else {
            mBtDtResult.setIdCardReadResult(idCardInfo);
            mActivity.doJsCallback(callback); // 回调JS
        }
    }

    /**
     * 关闭Reader，断开蓝牙连接
     */
    @Override
    public void close() {
        // Neither close() nor disConnect() clears isConnectToServer; the next link() calls init()
        // again in any case.
        if (mReadClient != null) mReadClient.disconnectBt();
        isConnectDevice=false;
    }

    @Override
    public boolean isReady() {
        // Ready means only that a client instance exists; it says nothing about either connection.
        return mReadClient != null;
    }

    @Override
    public void ready() {
        if (!isReady()) {
            // Only the client callback is registered on this path, not the Bluetooth listener.
            mReadClient = BtReadClient.getInstance();
            mReadClient.setClientCallback(mCallBack);
        }
    }

    @Override
    public void disConnect() {
        if (mReadClient != null) {
            mReadClient.disconnectBt();
            isConnectDevice=false;
        }
    }
}
