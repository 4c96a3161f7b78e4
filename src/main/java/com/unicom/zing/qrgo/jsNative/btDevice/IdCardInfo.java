/*
 * Record of one ID-card read, filled through setters by the readers and serialized to JSON by
 * toString. setToken(Runnable) builds an encrypted cipher from name, ID number and the current
 * time. It then posts the whole record, AES-encrypted with a key taken from the login token, to
 * the backend. Afterwards it stores the returned token or marks the record as failed, and then
 * runs the caller's callback. Avatar setters turn raw image bytes into a data URI, and
 * setValidDate splits one date range into start and end fields.
 */
package com.unicom.zing.qrgo.jsNative.btDevice;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.util.AesUtils;
import com.unicom.zing.qrgo.util.WebUtil;
import com.unicom.zing.qrgo.web.BackendService;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class IdCardInfo {
    private String code;
    private String desc; //返回描述
    private String errCode;
    private String name;
    private String idNo;
    private String nation;
    private String address;
    private String avatar; //base64编码的证件图片字节流
    private String validStartDate; //证件有效起始日期 以"yyyyMMdd"格式表示
    private String validEndDate; //证件有效结束日期
    private String cipher; //客户信息加密identity-cipher
    private String pToken;//签名token



    public String getpToken() {
        return pToken;
    }

    public String getCipher() {
        return cipher;
    }

    /**
     * Builds "name$idNo$yyyyMMddHHmmss", AES-encrypts it and URL-encodes it as UTF-8. On any
     * exception cipher keeps its previous value and the error is only printed.
     */
    private void setCipher(){
        try{
            AesUtils aesUtils = new AesUtils(AesUtils.getDefaultKey());
            String dateString = getDateString();
            String cipherString = name+ "$" + idNo + "$" + dateString;
            cipher = URLEncoder.encode(aesUtils.encrypt(cipherString),"UTF-8");

        }catch (Exception e){
            e.printStackTrace();
        }


    }

    private String getDateString(){
        Date date = new Date();
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateString = sdf1.format(date);
        return dateString;
    }

    public String  getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Produces a data URI such as "data:image/bmp;base64,...", with any newline characters
     * stripped from the encoded text.
     */
    private void setAvatar(byte[] avatar,String type){
        String avatarString =  Base64.encodeToString(avatar, Base64.NO_WRAP);
        this.avatar = "data:image/"+type+";base64,"+ StringUtils.replace(avatarString,"\n","");
    }

    public void setAvatarBmp(byte[] avatar){
        setAvatar(avatar, "bmp");
    }

    public void setAvatarPng(byte[] avatar){
        setAvatar(avatar,"png");
    }

    public void setAvatarJpg(byte[] avatar){
        setAvatar(avatar,"jpeg");
    }

    public String getValidStartDate() {
        return validStartDate;
    }

    public void setValidStartDate(String validStartDate) {
        this.validStartDate = validStartDate;
    }

    public String getValidEndDate() {
        return validEndDate;
    }

    public void setValidEndDate(String validEndDate) {
        this.validEndDate = validEndDate;
    }

    /**
     * 设置有效起止日期
     * @param date 格式为yyyy.MM.dd-yyyy.MM.dd
     */
    public void setValidDate(String date) {

        String formatValidDateBoth = formatDate(date);
        // Example: "2010.01.01-2030.01.01" becomes "2010010120300101", so the start date is
        // "20100101" and the end date is "20300101".
        this.validStartDate = StringUtils.substring(formatValidDateBoth, 0, 8);
        this.validEndDate = StringUtils.substring(formatValidDateBoth, 8);

    }

    private String formatDate(String date) {
        // Removes every dot and dash, leaving the two eight-digit dates joined together.
        Pattern patternMinus = Pattern.compile("\\.|-", Pattern.DOTALL);
        Matcher matcherMinus = patternMinus.matcher(date);
        return matcherMinus.replaceAll("");
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }


    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public void setToken(String token){
        this.pToken = token;
    }
    public void setToken(final Runnable onFinishRunnable){
        // Only a record with code "0" is sent. For any other code nothing is posted and
        // onFinishRunnable is not run.
        if("0".equals(getCode())){
            // Sets cipher before the body is built, so the JSON sent to the backend includes the
            // fresh cipher.
            setCipher();
            BackendService backendService = new BackendService(QRGApplication.getContext());
            Map<String,String> signParams = new HashMap<String, String>();
            Date now = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String timestampString = sdf.format(now);
            // The body carries a timestamp 10 seconds later than the "t" parameter, for example t
            // = 20240101120000 gives 20240101120010.
            now.setTime(now.getTime()+10000);
            String laterTimestampString = sdf.format(now);
            signParams.put("body",getBodyParams(laterTimestampString));
            signParams.put("t",timestampString);
            backendService.parameters(signParams)
                    .showProgressDialog(false)
                    .silence(true)
                    .callback(new SaveIDCallbck() {
                        @Override
                        public void onFinish(String token) {
                            // A null token means the save failed. The record is turned into a
                            // failure with code "1", errCode "3" and a failure description.
                            if(token==null){
                                setCode("1");
                                setErrCode("3");
                                setDesc("保存身份证信息失败");
                            }else{
                                setToken(token);
                            }

                            // Runs on both success and failure, so the caller learns the outcome
                            // by reading code or pToken afterwards.
                            onFinishRunnable.run();
                            return;
                        }
                    })
                    .postWithUserAgent("active-server/CardInfo/saveIDCardInfo", WebUtil.getUserAgent());
        }
    }

    private String getBodyParams(String timestampString){
        // The AES key is derived from the login token, and the same token is also added to the end
        // of the plaintext.
        String keyString = generateKeyWithLoginToken();
        String bodyString;

        try{
            AesUtils aesUtils = new AesUtils(keyString);
            // Plaintext layout is "<record JSON>$<timestamp>$<login token>". It is encrypted and
            // then URL-encoded as UTF-8. Any exception falls through to an empty body.
            bodyString = aesUtils.encrypt( JSON.toJSONString(IdCardInfo.this)+ "$" +
                    timestampString + "$" +
                    QRGApplication.getSelf().getUserInfo().get("token"));
            bodyString = URLEncoder.encode(bodyString,"UTF-8");
            return bodyString;
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";

    }
    /**
     * 使用用户登录Token生成密钥，取Token后16位，不足16位补F
     */
    private String generateKeyWithLoginToken(){
        String loginToken = (String) QRGApplication.getSelf().getUserInfo().get("token");

        String keyString = "";
        int loginTokenLength = loginToken.length();

        if(loginTokenLength<16){
            StringBuilder sb = new StringBuilder(loginToken);
            while (sb.length()<16){
                sb.append('F');
            }
            keyString = sb.toString();
        }else{
            // Example: a 20-character token keeps its last 16 characters, while "abc" becomes
            // "abc" followed by 13 F characters.
            keyString = loginToken.substring(loginTokenLength-16);
        }
        return keyString;
    }
}
