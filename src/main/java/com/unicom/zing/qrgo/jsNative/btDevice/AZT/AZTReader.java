/*
 * Adapts the HT303 reader to the BtDtReader contract. Each operation runs synchronously on the
 * calling thread, stores its outcome in mBtDtResult and, for reads, triggers the page's JavaScript
 * callback through mActivity.doJsCallback. The reader instance comes from HT303Reader.getIstance
 * using the same handler and activity held by this object. ready() can fetch that instance again
 * if it is null. link must succeed before the card operations can work. A successful ID card read
 * is not published at once: storing the result and running the callback are wrapped in a token
 * Runnable attached to the IdCardInfo.
 */
package com.unicom.zing.qrgo.jsNative.btDevice.AZT;

import com.unicom.zing.qrgo.jsNative.activities.AGXBWebViewActivity;
import com.unicom.zing.qrgo.jsNative.btDevice.BtDtReader;
import com.unicom.zing.qrgo.jsNative.btDevice.IdCardInfo;

import device.ht30x.HT303Reader;
import device.ht30x.IDCardInfo;

import java.util.HashMap;
import java.util.Map;

public class AZTReader extends BtDtReader{

    /**
     * Set in the constructor and, when null, again in ready(); isReady() only reports whether it
     * is present.
     */
    private HT303Reader mReader;

    public AZTReader(BtAZTHandler handler,AGXBWebViewActivity activity){
        this.mHandler = handler;
        this.mActivity = activity;
        this.mReader = HT303Reader.getIstance(this.mActivity,this.mHandler);
    }

    @Override
    public boolean link(String btAddress) {
        // The reader is registered before every connect attempt, and the connect result is
        // returned unchanged as the link result.
        mReader.RegisteReader(10);
        return mReader.ConnectReader(btAddress);
    }

    @Override
    public void readSimCard(String callback) {
        Map<String, String> simReadResult = new HashMap<>();
        //插入sim卡
        String strATR = mReader.SimPower();
        // With no ATR there is no card to read, so no ICCID read is attempted and state -1 is
        // stored.
        if (strATR ==null || strATR.isEmpty()) {//插卡不成功 直接回调
            simReadResult.put("state", "-1");
            simReadResult.put("desc", "sim卡未插入");
        }else{ //卡已插入
            String res = mReader.ReadICCID();
            // The first read plus up to five retries gives at most six attempts, and the loop
            // stops at the first non-null ICCID.
            for (int i = 0; i <5&&res==null ; i++) {
                res = mReader.ReadICCID();
            }
            if(res==null){
                //读卡失败
                simReadResult.put("state", "-1");
                simReadResult.put("desc", "读卡失败");
            }else{
                // An IMSI of only F characters gives state 0, anything else gives state 1. If the
                // ICCID read succeeded but ReadIMSI returns null, it is reported as a read failure.
                String imsi = mReader.ReadIMSI();
                if(imsi==null){
                    simReadResult.put("state", "-1");
                    simReadResult.put("desc", "读卡失败");
                }else if(imsi.matches("F+")){
                    simReadResult.put("state", "0");
                }else{
                    simReadResult.put("state", "1");
                }
                // The ICCID is stored even when the IMSI read failed and state is -1.
                simReadResult.put("iccid", res);
            }
        }
        //结果保存到对象中
        mBtDtResult.setSimReadResult(simReadResult);
        //执行js回调
        mActivity.doJsCallback(callback);
    }

    @Override
    public void writeSimCard(String imsi,String smsNo) {
        // Until the new map is stored at the end, callers see null rather than the previous
        // write's outcome.
        mBtDtResult.setSimWriteResult(null);
        Map<String, String> simWriteResult = new HashMap<>();
        String writeResult="false";
        boolean bWrite =mReader.WriteIMSI(imsi);
        // SMSC is written only after the IMSI write succeeds, so "true" means both succeeded; this
        // method runs no JavaScript callback.
        if(bWrite){
            if(mReader.WriteSMSC(smsNo)){
                writeResult="true";
            }
        }
        simWriteResult.put("result",writeResult );
        //结果保存到对象中
        mBtDtResult.setSimWriteResult(simWriteResult);
    }

    @Override
    public void readIdCard(String callback) {
        final IdCardInfo idCardInfo = new IdCardInfo();
        // Without a live connection, error code -13 is stored and the callback runs directly,
        // bypassing setResult.
        if(!mReader.IsConnected()){
            idCardInfo.setCode("1");
            idCardInfo.setErrCode("-13");
            idCardInfo.setDesc("连接蓝牙设备失败");
            mBtDtResult.setIdCardReadResult(idCardInfo);
            mActivity.doJsCallback(callback);
        }else{
            IDCardInfo aztIdCardInfo = mReader.ReadIDCardInfo();
            if(aztIdCardInfo!=null){
                idCardInfo.setName(aztIdCardInfo.name);
                idCardInfo.setIdNo(aztIdCardInfo.cardNo);
                idCardInfo.setNation(aztIdCardInfo.ethnicity);
                idCardInfo.setAddress(aztIdCardInfo.address);
                // Dots are removed from the period, for example "2010.01.01-2020.01.01" becomes
                // "20100101-20200101".
                idCardInfo.setValidDate(aztIdCardInfo.period.replace(".",""));
                idCardInfo.setAvatarJpg(aztIdCardInfo.arrTwoIdPhotoJpeg);
                idCardInfo.setCode("0");
                idCardInfo.setDesc("成功");
            }else{
                idCardInfo.setCode("1");
                idCardInfo.setErrCode("1");
                idCardInfo.setDesc("数据解析失败");
            }
            setResult(idCardInfo,callback);
        }
    }

    /**
     * 读取成功时通过setToken延后保存结果并执行js回调，否则直接保存结果并回调
     * @param idCardInfo
     * @param callback
     */
    private void setResult(final IdCardInfo idCardInfo, final String callback){
        // On success, neither storing nor the callback happens here; both wait until some holder
        // of the token runs the Runnable.
        if("0".equals(idCardInfo.getCode())){
            idCardInfo.setToken(new Runnable() {
                @Override
                public void run() {
                    mBtDtResult.setIdCardReadResult(idCardInfo);
                    mActivity.doJsCallback(callback);
                }
            });
        }else{
            mBtDtResult.setIdCardReadResult(idCardInfo);
            mActivity.doJsCallback(callback);
        }
    }

    @Override
    public void close() {
        // Unregisters the reader but keeps the mReader reference, so isReady() still returns true
        // afterwards.
        mReader.UnRegisteReader();
    }

    @Override
    public boolean isReady() {
        return !(mReader == null);
    }

    @Override
    public void disConnect() {

    }

    @Override
    public void ready() {
        // A new instance is fetched only when both handler and activity are set and no reader is
        // held.
        if(mHandler!=null && mActivity!=null && mReader==null){
            this.mReader = HT303Reader.getIstance(this.mActivity,this.mHandler);
        }
    }
}
