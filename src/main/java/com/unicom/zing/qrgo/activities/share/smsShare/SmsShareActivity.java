/*
 * Runs a screen where the user enters phone numbers and saved recipient groups into one custom
 * edit field, checks them against a daily SMS quota, and posts a send request to the backend. The
 * field holds tokens joined by "、", and mSelectedPhoneGroup maps the tokens that are group ids to
 * their PhoneGroup. TextAndSelectionWatcher reacts to typing, pasting, Enter and backspace by
 * rewriting that text and drawing finished tokens as image chips. On submit,
 * checkPhonesBeforeSubmit validates the tokens and sendSubmitRequest counts recipients: it posts
 * through sendSmsCommon if they fit, or offers a trimmed send through sendSmsWhenMore. A cover
 * image from a URL or the bundled default is shown and written to external storage.
 */
package com.unicom.zing.qrgo.activities.share.smsShare;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.unicom.zing.qrgo.LayoutViews.smsShare.PhoneEditText;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.entities.sms.PhoneGroup;
import com.unicom.zing.qrgo.eventBusMessage.DeletePhoneGroupMessage;
import com.unicom.zing.qrgo.eventBusMessage.SmsSendHistorySelectedMessage;
import com.unicom.zing.qrgo.util.LogUtil;
import com.unicom.zing.qrgo.util.ShareUtil;
import com.unicom.zing.qrgo.util.Util;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;
import com.unicom.zing.qrgo.widget.IOSStyleDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class SmsShareActivity extends BaseActivity implements OnClickListener ,OnFocusChangeListener{
    /**
     * Appended to the external storage directory in saveBitmap; the file is deleted and rewritten
     * on each save.
     */
    private final static String SMS_COVER_PIC = "/QRCodeGo/SmsCover.jpg";
    private ScrollView mInputPhoneContainer;
    private LinearLayout mShowPhoneContainer;
    private ImageView mGoodPicImageView;
    private PhoneEditText mInputPhoneEditText;
    private EditText mSmsContentEditText;
    private View mAddPhoneGroupButton;
    private Button mSubmitButton;
    private TextView mShowPhoneTextView,receivers;
    private TextView mAmountPhonesTextView;
    /**
     * Created with no Looper argument while the activity is constructed, so it posts to the main
     * thread; saveBitmap uses it to update the image view from the download thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Filled from SmsSendHistorySelectedMessage and pruned by DeletePhoneGroupMessage. A field
     * token found here counts as a group (its total recipients, drawn as its name); any other
     * token counts as one phone number.
     */
    private Map<String, PhoneGroup> mSelectedPhoneGroup = new HashMap<>();
    private String mShareUrl, mShareSummaryText,mShareSummaryPic,mShareString,  mNoneUseImgUrl, mNoneUseTitle;

    private TextAndSelectionWatcher mWatcher;
    /**
     * smsRemain: 0 blocks sending, a positive value allows it, and -1 means unknown and triggers a
     * refetch. sendSmsWhenMore decrements it as recipients are taken. smsTotal of -1 hides the
     * daily-limit label.
     */
    private int smsRemain, smsTotal;
    private TextView tvReceiver;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_sms_share);
        Intent intent = getIntent();
        mShareUrl  = intent.getStringExtra("URL");
        mShareSummaryText = intent.getStringExtra("NAME");
        mShareSummaryPic = intent.getStringExtra("SMS_SHARE_IMG");
        mShareString = intent.getStringExtra("SMS_SHARE_STRING");
        // Integer.parseInt throws NumberFormatException on a missing or non-numeric extra, so the
        // launching intent must carry both counts as integer strings.
        smsRemain = Integer.parseInt(intent.getStringExtra("SMS_REMAIN"));
        smsTotal = Integer.parseInt(intent.getStringExtra("SMS_TOTLE"));
        mNoneUseImgUrl = intent.getStringExtra("SMS_NONE_USE_IMG");
        mNoneUseTitle = intent.getStringExtra("SMS_NONE_USE_TITLE");
        // Matches a whole token of exactly 11 digits whose first digit is 1; it must be compiled
        // before any submit check.
        pattern = Pattern.compile("^1\\d{10}$");
        mWatcher = new TextAndSelectionWatcher();
        // findViews must run before initViews and bindEvent, which use the view fields it assigns,
        // and after the extras above, which it reads to fill the cover, title and message text.
        findViews();
        initViews();
        bindEvent();
        initShareImg();
    }
    /**
     * Applies smsRemain to the input state; it is also re-run when getRemainSmsAgain succeeds.
     * Negative values other than -1 change nothing here.
     */
    private void initViews(){
        if (smsRemain==0){
            mAddPhoneGroupButton.setEnabled(false);
            mAddPhoneGroupButton.setBackgroundResource(R.drawable.add_gray);

            // With no quota left, the field shows a notice instead of numbers and cannot take
            // focus, so nothing can be typed.
            mInputPhoneEditText.setText("今日发送条目已达上限，明日再来吧~~~");
            mInputPhoneEditText.setTextColor(getResources().getColor(R.color.gray_cccccc));

            // tvReceiver and receivers are bound to the same view id, so the smsTotal check below
            // can hide this view again.
            tvReceiver.setVisibility(View.VISIBLE);
            mInputPhoneEditText.setFocusable(false);
            mInputPhoneEditText.setFocusableInTouchMode(false);
        }else if (smsRemain>0){
            mAddPhoneGroupButton.setEnabled(true);
            mAddPhoneGroupButton.setBackgroundResource(R.drawable.add);
            mInputPhoneEditText.setFocusable(true);
            mInputPhoneEditText.setFocusableInTouchMode(true);
        }else if (smsRemain==-1){
            // -1 means the remaining count is unknown; the request is asynchronous, and its
            // success calls initViews again with the real value.
            getRemainSmsAgain();
        }

        // For example, smsTotal 50 shows "(每天只可发送50条)"; -1 hides the label.
        if (smsTotal==-1){
            receivers.setVisibility(View.INVISIBLE);
        }else{
            receivers.setVisibility(View.VISIBLE);
            receivers.setText("(每天只可发送"+smsTotal+"条)");
        }
    }

    /**
     * 处理-1时，再次请求一次
     */
    private void getRemainSmsAgain(){
        // The only parameter sent is the user's uid.
        Map<String, String> connectParams = new TreeMap<String, String>();
        connectParams.put("uid", application.getUserInfo().get("uid"));
        BackendService service = new BackendService(application).logTag(getClass().getSimpleName());
        service.parameters(connectParams).showProgressDialog(false).callback(new BackendServiceCallback() {
            @Override
            protected void handleSuccess(Map<String, Object> responseMap) {
                Log.i("smsRemain", "获取剩余条数成功" + responseMap.toString());
                // The code is compared as the string "0". remain goes through String.valueOf, so
                // it parses whether the backend sends a number or a string. Any other code leaves
                // smsRemain at -1, so the next submit asks again.
                if (responseMap.get("code").equals("0")) {
                    smsRemain = Integer.parseInt(String.valueOf(responseMap.get("remain")));
                    initViews();
                } else {
                    smsRemain = -1;
                }
            }

            @Override
            protected void onBizFailure(JSONObject resultJSON) {
                super.onBizFailure(resultJSON);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.i("smsRemain", "获取剩余条数失败");
                // Resetting to -1 makes sendSubmitRequest show a tip and retry instead of sending.
                smsRemain = -1;
            }
        });
        service.post("/xmas-user/sms/queryRemain");
    }

    /**
     * Binds the views and also fills the cover image, product title and SMS text, so it depends on
     * the extras already read in onCreate.
     */
    private void findViews() {
        tvReceiver = (TextView) getView(R.id.tv_receive_people);
        mAddPhoneGroupButton = getView(R.id.aty_smsShare_ImageButton_addPhoneGroup);
        mInputPhoneEditText = (PhoneEditText) getView(R.id.aty_smsShare_EditText_enterPhones);
        mShowPhoneTextView = (TextView) getView(R.id.aty_smsShare_TextView_showPhones);
        mAmountPhonesTextView = (TextView) getView(R.id.aty_smsShare_EditText_amountPhones);
        mInputPhoneContainer = (ScrollView) getView(R.id.aty_smsShare_ScrollView_enterPhonesContainer);
        mShowPhoneContainer = (LinearLayout) getView(R.id.aty_smsShare_LinearLayout_showPhonesContainer);
        mSmsContentEditText = (EditText) getView(R.id.aty_smsShare_EditText_smsContent);
        receivers = (TextView) getView(R.id.tv_receive_people);
        mSubmitButton = (Button) getView(R.id.aty_smsShare_Button_submit);
        mGoodPicImageView = (ImageView) getView(R.id.aty_sms_share_ImageView_goodsPic);
        // A remote image URL is loaded by initShareImg and shown through saveBitmap. Otherwise a
        // local file path is decoded, and a read error or a blank path falls back to the bundled
        // default cover.
        if (StringUtils.isNotBlank(mNoneUseImgUrl)){
            initShareImg();
        }else{
            if (StringUtils.isNotBlank(mShareSummaryPic)){
                FileInputStream fis;
                try {
                    fis = new FileInputStream(new File(mShareSummaryPic));
                    Bitmap bitmap = BitmapFactory.decodeStream(fis);
                    mGoodPicImageView.setImageBitmap(bitmap);
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    mGoodPicImageView.setImageDrawable(getResources().getDrawable(R.drawable.img_default_cover));
                }
            }else{
                mGoodPicImageView.setImageDrawable(getResources().getDrawable(R.drawable.img_default_cover));
            }
        }
        TextView goodNameTextView = (TextView) getView(R.id.aty_smsShare_TextView_goodDesc);
        // Uses mNoneUseTitle when it is not blank, otherwise the product name from the NAME extra.
        goodNameTextView.setText(StringUtils.defaultIfBlank(mNoneUseTitle, mShareSummaryText));
        mSmsContentEditText.setText(mShareString);//短信文案
    }

    private void bindEvent() {
        mAddPhoneGroupButton.setOnClickListener(this);
        mInputPhoneEditText.setOnFocusChangeListener(this);
        mShowPhoneContainer.setOnClickListener(this);
        // Asking the parent not to intercept lets the field receive its own scroll gestures;
        // returning false leaves the EditText's normal touch handling in place.
        mInputPhoneEditText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // One watcher object gets both selection and text callbacks, so flags such as isDeleteText
        // and isHandlerSelectionChange pass between the two kinds of event.
        mInputPhoneEditText.setOnSelectionChangeListener(mWatcher);
        mInputPhoneEditText.addTextChangedListener(mWatcher);

        mSubmitButton.setOnClickListener(this);

        ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                LogUtil.i("setOnClickListener", "setOnClickListener");
                InputMethodManager imm = (InputMethodManager) SmsShareActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(clickedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        findViewById(R.id.aty_smsShare_LinearLayout_bodyContainer).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                LogUtil.i("setOnClickListener", "setOnClickListener");
                InputMethodManager imm = (InputMethodManager) SmsShareActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(clickedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == mAddPhoneGroupButton.getId()) {
            // Collects the tokens that are selected group ids, each followed by "、", and passes
            // them as an extra to PhoneGroupActivity. The user's choice comes back as a
            // SmsSendHistorySelectedMessage event.
            String[] text = mInputPhoneEditText.getText().toString().split("、");

            StringBuffer ids = new StringBuffer();
            for (int i = 0; i < text.length; i++) {
                if (mSelectedPhoneGroup.containsKey(text[i])) {
                    ids.append(text[i]);
                    ids.append("、");
                }
            }
            Intent intent = new Intent(this, PhoneGroupActivity.class);
            intent.putExtra("PhoneGroupActivity.ids", ids.toString());
            startActivity(intent);
        } else if (id == mShowPhoneContainer.getId()) {
            mInputPhoneContainer.setVisibility(View.VISIBLE);
            mInputPhoneEditText.requestFocus();

            mInputPhoneEditText.setSelection(mInputPhoneEditText.getText().toString().length());
            v.setVisibility(View.GONE);
        } else if (id == mSubmitButton.getId()) {
            // With no quota left, only a centered styled toast appears and no request is sent. The
            // cast relies on the toast's default view being a LinearLayout.
            if (smsRemain==0){
                Toast toast = Toast.makeText(this, "今日发送条数已达上限", Toast.LENGTH_SHORT);
                ((LinearLayout) toast.getView()).setBackgroundResource(R.drawable.shape_toast_background);
                TextView tv = (TextView) toast.getView().findViewById(android.R.id.message);
                tv.setTextSize(18);
                tv.setTextColor(Color.WHITE);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }else{
                // Edit mode is restored first so that a failed check can select the bad token in a
                // visible field and raise the keyboard on it.
                onClick(mShowPhoneContainer);
                if (checkPhonesBeforeSubmit()) {
                    sendSubmitRequest();
                } else {
                    mInputPhoneEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    private Pattern pattern;

    /**
     * Returns true when every token is either a selected group id or matches pattern; on the first
     * bad token it selects that token and returns false. startIndex advances by token length plus
     * one separator. Example: "12345678901、abc、" passes the first token (startIndex 12); "abc"
     * fails, selectEnd = 3+12+1 = 16, which fits length 16, so "abc、" is selected. Without a
     * trailing separator (length 15), selectEnd falls back to 15.
     */
    private boolean checkPhonesBeforeSubmit() {
        boolean result = false;

        String[] phoneArr = getInputPhoneArray();
        String phoneStr = mInputPhoneEditText.getText().toString();
        // A blank field gets a toast and returns false; no token is checked.
        if (TextUtils.isEmpty(phoneStr.trim())) {
            Toast toast = Toast.makeText(this, "至少需要提供一个手机号码", Toast.LENGTH_SHORT);
            ((LinearLayout) toast.getView()).setBackgroundResource(R.drawable.shape_toast_background);
            TextView tv = (TextView) toast.getView().findViewById(android.R.id.message);
            tv.setTextSize(18);
            tv.setTextColor(Color.WHITE);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            int startIndex = 0;
            for (int i = 0; i < phoneArr.length; ++i) {
                String text = phoneArr[i].trim();
                if (!mSelectedPhoneGroup.containsKey(text)) {//不为已选择的手机号
                    boolean isPhoneNum = pattern.matcher(text).find();
                    if (!isPhoneNum) {
                        int selectEnd = text.length() + startIndex + 1 <= phoneStr.length() ? text.length() + startIndex + 1 : startIndex + text.length();
                        mInputPhoneEditText.setSelection(startIndex, selectEnd);
                        return result;
                    }
                }
                startIndex += text.length() + 1;
            }

            result = true;
        }

        return result;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the user returns from another screen, such as the group picker: it refocuses
        // the field and toggles the keyboard.
        mInputPhoneEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Splits tokens into group ids (receiverHistory) and plain numbers (receiverNumber), each
     * followed by "、", then counts recipients. A group adds its total and any other token adds
     * one. Example: a group with total 5 and one number give selectNum 6; with smsRemain 4, the
     * dialog offers a partial send.
     */
    private void sendSubmitRequest() {
        StringBuffer receiverNumber = new StringBuffer();
        StringBuffer receiverHistory = new StringBuffer();
        String[] phoneArr = this.getInputPhoneArray();

        for (int i = 0; i < phoneArr.length; ++i) {
            String text = phoneArr[i].trim();
            if (mSelectedPhoneGroup.containsKey(text)) {
                receiverHistory.append(text);
                receiverHistory.append("、");
            } else {
                receiverNumber.append(text);
                receiverNumber.append("、");
            }
        }
        // Both buffers are empty only when the split yields no tokens, as for a field holding only
        // separators. An empty string splits into one empty token instead.
        if (TextUtils.isEmpty(receiverNumber.toString()) && TextUtils.isEmpty(receiverHistory.toString())) {
            this.showTip("收件人不能为空");
        } else {
            int selectNum = 0;
            String[] allPhoneArr = this.getInputPhoneArray();

            for (int i = 0; i < allPhoneArr.length; ++i) {
                if (mSelectedPhoneGroup.containsKey(phoneArr[i])){
                    selectNum += (mSelectedPhoneGroup.get(phoneArr[i])).total;
                }else {
                    selectNum ++;
                }
            }
            Log.i("smsRemain", selectNum + ";" + smsRemain);
            Map<String, String> params = new HashMap<>();
            // params stays empty in this branch; sendSmsCommon or sendSmsWhenMore fills it later.
            if (smsRemain < 0){
                this.showTip("暂未获取到剩余条数，请稍后再试");
                getRemainSmsAgain();
            }else if (selectNum<=smsRemain){
                params.put("receiverNumber", receiverNumber.toString());
                params.put("receiverHistory", receiverHistory.toString());
                sendSmsCommon(params);
            }else{
                showRemedDialog(params);
            }
        }
    }

    /**
     * Adds the fields every send needs: uid, message body, goods URL passed through
     * ShareUtil.getShareUrlWithCookieInfo, and goods name. It posts with a progress dialog, and on
     * success shows a tip and closes the screen.
     */
    private void sendSmsCommon(Map<String, String> params) {
        params.put("uid", application.getUserInfo().get("uid"));
        params.put("content", mSmsContentEditText.getText().toString());

        params.put("goodsUrl", ShareUtil.getShareUrlWithCookieInfo(mShareUrl));
        params.put("goodsName", mShareSummaryText);
        LogUtil.i("SmsShareActivity", "goodsUrl="+ params.get("goodsUrl"));
        BackendService service = new BackendService(SmsShareActivity.this).logTag(getClass().getSimpleName());
        service.parameters(params).showProgressDialog(true).callback(new BackendServiceCallback() {
            @Override
            protected void handleSuccess(Map<String, Object> responseMap) {
                showTip("发送成功");
                finish();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
        service.post("xmas-user/sms/introduceGoods");
    }

    /**
     * Takes recipients in field order until smsRemain runs out. A group that fits is sent whole by
     * id and its total is subtracted. A group that does not fit contributes only its first
     * smsRemain numbers as plain numbers and sets the quota to 0. Each plain number uses one.
     * Example: smsRemain 4 and tokens [n1, group of 5, n2]: n1 leaves 3, the group adds its first
     * 3 numbers, and n2 is skipped.
     */
    private void sendSmsWhenMore(Map<String, String> params){
        StringBuilder receiverNumberNew = new StringBuilder();
        StringBuilder receiverHistoryNew = new StringBuilder();
        String[] phoneArrMore = this.getInputPhoneArray();
        for (int i = 0; i < phoneArrMore.length; ++i) {
            if (mSelectedPhoneGroup.containsKey(phoneArrMore[i])){
                if (smsRemain >= mSelectedPhoneGroup.get(phoneArrMore[i]).total){
                    receiverHistoryNew.append(phoneArrMore[i]);
                    smsRemain = smsRemain - mSelectedPhoneGroup.get(phoneArrMore[i]).total;
                    receiverHistoryNew.append("、");
                } else {
                    List<String> phoneNumbers = mSelectedPhoneGroup.get(phoneArrMore[i]).phoneNumbers;
                    for (int j=0;j < smsRemain;j++){
                        receiverNumberNew.append(phoneNumbers.get(j));
                        receiverNumberNew.append("、");
                    }
                    smsRemain = 0;
                }
            }else if (smsRemain > 0){
                receiverNumberNew.append(phoneArrMore[i]);
                smsRemain--;
                receiverNumberNew.append("、");
            }
        }
        params.put("receiverNumber", receiverNumberNew.toString());
        params.put("receiverHistory", receiverHistoryNew.toString());

        sendSmsCommon(params);
    }

    /**
     * Drops the deleted group from the selection and removes its id from the field text.
     */
    public void onEventMainThread(DeletePhoneGroupMessage msg) {
        if (mSelectedPhoneGroup.containsKey(msg.group.id)) {
            mSelectedPhoneGroup.remove(msg.group.id);
        }
        helpeDeleteFromEditable(msg.group.id);
    }
    /**
     * Removes every occurrence of text together with the one character after it (the separator),
     * re-reading the field after each delete until none remain. Each delete also passes through
     * the text watcher.
     */
    private void helpeDeleteFromEditable(String text){
        String s = mInputPhoneEditText.getText().toString();
        while (s.lastIndexOf(text) != -1) {
            int index = s.indexOf(text);
            if (index != -1) {
                mInputPhoneEditText.getText().delete(index, text.length() + index + 1);
            }
            s = mInputPhoneEditText.getText().toString();
        }
    }

    public void onEventMainThread(SmsSendHistorySelectedMessage msg) {

        // The message carries the full new selection, so the old map is replaced rather than
        // merged.
        mSelectedPhoneGroup.clear();

        List<String> items = this.getPhoneAndGroup();

        StringBuffer sb = new StringBuffer();
        for (PhoneGroup group : msg.selectedGroups) {
            this.mSelectedPhoneGroup.put(group.id, group);
            if (!items.contains(group.id)) {
                sb.append(group.id);
                sb.append("、");
            }
        }

        Editable text = mInputPhoneEditText.getText();
        // New group ids go in right after the last separator, ahead of any unfinished trailing
        // token, or at the start if there is none. Example: in "g1、A、xy", "g2、" is inserted before
        // "xy".
        int tempIndex = text.toString().lastIndexOf("、");
        int locationIndex = 0;
        if (tempIndex == -1) {
            locationIndex = 0;
        } else {
            locationIndex = tempIndex + 1;
        }
        text.insert(locationIndex, sb.toString());
        // Any token that is a known group id but is no longer selected is removed from the field;
        // plain numbers are kept.
        Map<String, PhoneGroup> allGroup = list2Map(msg.allGroups);
        for (String s : items) {
            if (allGroup.containsKey(s) && !mSelectedPhoneGroup.containsKey(s)) {
                this.helpeDeleteFromEditable(s);
            }
        }
    }

    /**
     * If the list has duplicate ids, the last group with that id wins.
     */
    private Map<String, PhoneGroup> list2Map(List<PhoneGroup> list) {
        Map<String, PhoneGroup> map = new HashMap<>();
        for (PhoneGroup g : list) {
            map.put(g.id, g);
        }
        return map;
    }

    /**
     * 获取输入框内显示的获取并进行分割
     */
    private List getPhoneAndGroup() {
        // Tokens are kept untrimmed, and split drops trailing empty strings; callers use the list
        // only to test whether a token is present.
        List<String> list = new ArrayList<>();
        String items = mInputPhoneEditText.getText().toString();
        String[] itemArr = items.split("、");
        for (int i = 0; i < itemArr.length; i++) {
            list.add(itemArr[i]);
        }
        return list;
    }

    /**
     * When the field loses focus with text in it, builds the read-only summary: group ids are
     * replaced by group names and recipients are counted. Example: a group named N with total 3
     * plus one number gives "N、number、" and "共4位". Gaining focus, or an empty field, leaves the
     * views as they are.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        String text = mInputPhoneEditText.getText().toString();

        if (!TextUtils.isEmpty(text) && (!hasFocus)) {
            int amount = 0;

            StringBuffer phoneSB = new StringBuffer();
            String[] phoneArr = this.getInputPhoneArray();
            for (int i = 0; i < phoneArr.length; ++i) {
                if (mSelectedPhoneGroup.containsKey(phoneArr[i])) {
                    phoneSB.append(mSelectedPhoneGroup.get(phoneArr[i]).name);
                    phoneSB.append("、");
                    amount += mSelectedPhoneGroup.get(phoneArr[i]).total;
                } else {
                    phoneSB.append(phoneArr[i]);
                    phoneSB.append("、");
                    amount++;
                }
            }

            mShowPhoneTextView.setText(phoneSB.toString());
            mAmountPhonesTextView.setText("共" + amount + "位");
            mInputPhoneContainer.setVisibility(View.GONE);
            mShowPhoneContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A trailing separator adds no token, because split drops trailing empty strings; tokens are
     * not trimmed here.
     */
    private String[] getInputPhoneArray() {
        String[] phoneArr = mInputPhoneEditText.getText().toString().split("、");
        return phoneArr;
    }

    /**
     * A state machine over edits that can re-enter itself. onTextChanged, only in NORMAL, records
     * the edit and marks some insertions APPEND_DEL. afterTextChanged then deletes the inserted
     * text, which triggers a nested round in APPEND_ADD that re-inserts it at the end or as whole
     * tokens and sets ACTION_END. A later nested afterTextChanged resets ACTION_END to NORMAL.
     * Selection changes that fall inside a finished token widen the selection to that whole token.
     */
    private class TextAndSelectionWatcher implements PhoneEditText.OnSelectionChangeListener, TextWatcher {

        private boolean isHandlerSelectionChange = true;
        private int TextState_NORMAL = 1;
        private int TextState_APPEND_ADD = 2;
        private int TextState_APPEND_DEL = 3;
        private int TextState_ACTION_END = 4;
        private int textState = TextState_NORMAL;
        private String addedStr;
        private String deletedStr;
        /**
         * Set only while textState is NORMAL, so the nested callbacks caused by the watcher's own
         * edits still see the position and length of the user's original insertion.
         */
        private int changeStartIndex;
        private int addAmount;

        @Override
        public void onSelectionChange(int selStart, int selEnd) {
            // setSpanForWholeText clears this flag, so exactly one following selection callback is
            // ignored before handling resumes.
            if (!isHandlerSelectionChange) {
                isHandlerSelectionChange = true;
                return;
            } else {
                String inStr = mInputPhoneEditText.getText().toString();
                // isDeleteText is set in beforeTextChanged for any removal; the first selection
                // callback after it is skipped and the flag is cleared.
                if (TextUtils.isEmpty(inStr) || isDeleteText) {
                    isDeleteText = false;
                    return;
                }
            }

            // A range that already ends with a separator is left alone. Otherwise the start of the
            // range, or the caret, is widened to the whole token plus its separator. Example:
            // "AB、CD、" with the caret at 4 gives leftSplitIndex 3; "D、" yields offset 2, so 3..6
            // ("CD、") is selected. A caret in the unfinished last token has no following
            // separator, so nothing changes.
            int locateIndex = selStart != selEnd && !mInputPhoneEditText.getText().toString().substring(selStart, selEnd).endsWith("、") ? selStart : selEnd;
            if (selStart == locateIndex && selStart < mInputPhoneEditText.getText().toString().length()) {
                int leftSplitIndex = 0;

                String text = mInputPhoneEditText.getText().toString();

                int tmpIndex = text.substring(0, selStart).lastIndexOf("、");

                if (tmpIndex == -1) {
                    leftSplitIndex = 0;
                } else {
                    leftSplitIndex = tmpIndex + 1;
                }

                int nextSplitOffset = -1;

                tmpIndex = text.substring(locateIndex).indexOf("、");

                if (tmpIndex == -1) {
                    nextSplitOffset = -1;
                } else {
                    nextSplitOffset = tmpIndex + 1;
                }

                if (nextSplitOffset > -1) {
                    mInputPhoneEditText.setSelection(leftSplitIndex, locateIndex + nextSplitOffset);
                    isHandlerSelectionChange = true;
                }
            }
        }

        private boolean isDeleteText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            LogUtil.d("TextWatcher", "before////" + s.toString() + "///start= " + start);

            // deletedStr keeps the removed text for afterTextChanged, which treats the removal of
            // a single "、" as a request to select the chip before it.
            if (count > 0) {
                isDeleteText = true;
                deletedStr = s.toString().substring(start, start + count);
            } else {
                deletedStr = "";
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            LogUtil.d("TextWatcher", "on----" + s.toString() + "----start= " + start);

            if (textState == TextState_NORMAL) {
                changeStartIndex = start;
                addedStr = s.toString().substring(start, start + count);

                addAmount = count;

                int index = s.toString().lastIndexOf("、");
                if (index == -1) {
                    index = 0;
                }

                // Marks an insertion for rewriting unless it is a lone separator. Three cases
                // qualify: non-blank text typed before the last separator (inside finished
                // tokens), more than one non-blank character added at the end (such as a paste),
                // or a single newline. With no separator, index becomes 0, so only an insertion at
                // position 0 counts as inside.
                if (!"、".equals(addedStr)
                        && (((start + count != s.length()) && (changeStartIndex <= index) && !TextUtils.isEmpty(addedStr.trim()) && addAmount > 0)
                        || ((start + count == s.length()) && !TextUtils.isEmpty(addedStr.trim()) && addAmount > 1)
                        || ((addedStr.length() == 1 && addedStr.charAt(0) == '\n')))) {
                    textState = TextState_APPEND_DEL;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            LogUtil.d("TextWatcher", "after####" + s.toString());

            Editable text = mInputPhoneEditText.getText();

            if ((textState != TextState_NORMAL) && (textState != TextState_ACTION_END)) {
                // Deleting the inserted text starts the nested APPEND_ADD round, which re-inserts
                // it, so the respan here runs after that round has finished.
                if (textState == TextState_APPEND_DEL) {
                    this.textState = TextState_APPEND_ADD;

                    text.delete(changeStartIndex, changeStartIndex + addAmount);

                    setSpanForWholeText(text);
                    return;
                } else if (textState == TextState_APPEND_ADD && !TextUtils.isEmpty(addedStr.trim())) {
                    this.textState = TextState_ACTION_END;

                    addedStr = addedStr.trim();

                    // Short input with no separator is moved to the end of the text. Anything
                    // longer, or with separators, becomes whole tokens placed after the last
                    // separator with a trailing "、" ensured. Example: pasting "A、B" into "X、yz"
                    // gives "X、A、B、yz", with chips at 2..3 and 4..5.
                    if (!addedStr.contains("、") && addedStr.length() < 11) {
                        text.append(addedStr);
                    } else {
                        int tempIndex = text.toString().lastIndexOf("、");
                        int lastSplitIndex = 0;
                        if (tempIndex == -1) {
                            lastSplitIndex = 0;
                        } else {
                            lastSplitIndex = tempIndex + 1;
                        }
                        String insertStr;
                        if (addedStr.endsWith("、")) {
                            insertStr = addedStr;
                        } else {
                            insertStr = addedStr + "、";
                        }

                        text.insert(lastSplitIndex, insertStr);

                        String[] addStrArray = insertStr.split("、");
                        int spanStartIndex = lastSplitIndex;
                        for (int i = 0; i < addStrArray.length; ++i) {
                            if (!TextUtils.isEmpty(addStrArray[i].trim())) {

                                text.setSpan(new ImageSpan(drawBitmapDrawable(addStrArray[i]), ImageSpan.ALIGN_BASELINE), spanStartIndex, addStrArray[i].length() + spanStartIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                            }
                            // The offset advances past every piece, blank or not, so the positions
                            // stay lined up with the inserted string.
                            spanStartIndex += addStrArray[i].length() + 1;
                        }
                    }

                    this.addSplitChar(text, false);

                    mInputPhoneEditText.setSelection(text.length());
                    return;
                } else {
                    this.textState = TextState_ACTION_END;
                }

                // A newline was deleted in the APPEND_DEL step. If the text already ends with a
                // separator, focus moves to the message body; otherwise the current token is
                // finished with "、" and respanned.
                if (addedStr.length() == 1 && addedStr.charAt(0) == '\n') {
                    if (text.toString().length() > 0 && text.toString().endsWith("、")) {
                        mSmsContentEditText.requestFocus();
                    } else {
                        text.append("、");
                        mInputPhoneEditText.setSelection(text.length());
                        setSpanForWholeText(mInputPhoneEditText.getText());
                    }


                }
            }

            // ACTION_END marks a change made by the watcher itself, so it is consumed here without
            // further processing.
            if (textState == TextState_ACTION_END) {
                textState = TextState_NORMAL;
            } else {
                // Backspace over a single separator restores it and selects the token before it,
                // so the first backspace selects a chip and the next one removes it. Example:
                // "AB、CD、" losing its last "、" gives changeStartIndex 5 and i 3; after
                // re-insertion, 3..6 ("CD、") is selected.
                if (!TextUtils.isEmpty(deletedStr) && "、".equals(deletedStr)) {
                    int tempIndex = text.toString().substring(0, changeStartIndex - 1).lastIndexOf("、");
                    int i = 0;
                    if (tempIndex == -1) {
                        i = 0;
                    } else {
                        i = tempIndex + 1;
                    }

                    text.insert(changeStartIndex, "、");

                    setSpanForWholeText(text);

                    mInputPhoneEditText.setSelection(i, changeStartIndex + 1);
                }
                addSplitChar(text, true);
            }
        }

        /**
         * Strips all spaces, then turns an unfinished last token of exactly 11 characters into a
         * chip and appends "、". Setting ACTION_END first makes the append's own callback reset the
         * state instead of running this again.
         */
        private void addSplitChar(Editable s, boolean resetSpan) {

            String[] tempArr = s.toString().split("、");

            String temp = tempArr.length > 0 ? tempArr[tempArr.length - 1] : "";

            // remove spaces
            while (s.toString().contains(" ")) {
                int spaceIndex = s.toString().indexOf(" ");
                s.delete(spaceIndex, spaceIndex + 1);
            }

            if (!TextUtils.isEmpty(s.toString()) && !s.toString().endsWith("、") && (temp.length() == 11)) {
                textState = TextState_ACTION_END;
                s.setSpan(new ImageSpan(drawBitmapDrawable(temp), ImageSpan.ALIGN_BASELINE),
                        s.toString().lastIndexOf("、") + 1, s.toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                s.append("、");
                mInputPhoneEditText.setSelection(s.length());
            }
        }

        /**
         * Rebuilds every chip: all ImageSpans are removed, then each token gets a new one, drawn
         * with the group name when the token is a selected group id. When the text does not end
         * with "、", the last token is unfinished and stays plain text. StringUtils.split skips
         * empty tokens, so positions assume single separators.
         */
        private void setSpanForWholeText(Editable s) {
            String text = s.toString();
            isHandlerSelectionChange = false;

            String[] temp = StringUtils.split(text, "、");

            int index = 0;
            int offset = text.endsWith("、") ? 0 : 1;
            ImageSpan[] spans = s.getSpans(0, s.length(), ImageSpan.class);
            for (int i = 0; i < spans.length; i++) {
                s.removeSpan(spans[i]);
            }
            for (int i = 0; i < temp.length - offset; ++i) {
                int length = temp[i].length();

                String drawText = temp[i];
                if (mSelectedPhoneGroup.containsKey(drawText)) {
                    drawText = mSelectedPhoneGroup.get(drawText).name;
                }

                s.setSpan(new ImageSpan(drawBitmapDrawable(drawText), ImageSpan.ALIGN_BASELINE), index, index + length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                index += length + 1;
            }
        }
    }

    /**
     * Renders text in black at the field's text size into a bitmap as wide as the measured text.
     * Height is the measured width of one CJK character, not a font metric, plus 12 pixels of room
     * below the baseline. Bitmap.createBitmap rejects a width of 0, so the text must not be empty.
     * The bounds are set so ImageSpan knows the drawable's size.
     */
    private Drawable drawBitmapDrawable(String id) {
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(mInputPhoneEditText.getTextSize());
        textPaint.setColor(Color.BLACK);
        int width = (int) textPaint.measureText(id);
        int height = (int) textPaint.measureText("膏");
        Bitmap newBitmap = Bitmap.createBitmap(width, height + 12, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawText(id, 0, height, textPaint);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), newBitmap);
        bitmapDrawable.setBounds(0, 0, bitmapDrawable.getIntrinsicWidth(), bitmapDrawable.getIntrinsicHeight());
        return bitmapDrawable;
    }

    private void showRemedDialog(final Map<String, String> params){
        IOSStyleDialog.Builder builder = new IOSStyleDialog.Builder(this);
        // smsRemain is the number still allowed today; continuing hands the still-empty params map
        // to sendSmsWhenMore, and cancelling sends nothing.
        builder.setMessage("超出每天最大可发送数量，仅对前" + smsRemain + "位号码发送短信");
        builder.setCancelable(true);
        builder.setRightButton("继续发送", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendSmsWhenMore(params);
                dialog.dismiss();
            }
        });
        builder.setLeftButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setMessageStyleSetter(new IOSStyleDialog.Builder.OnSetTextStyle() {
            @Override
            public void setStyle(TextView tv) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                tv.setPadding(0, Util.dp2px(15), 0, Util.dp2px(15));
            }
        });
        builder.create().show();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void saveBitmap(final Bitmap photo) {
        if (StringUtils.isNotBlank(mNoneUseImgUrl)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mGoodPicImageView.setImageBitmap(photo);
                }
            });
        }
        File picCover = new File(Environment.getExternalStorageDirectory()+SMS_COVER_PIC);
        if (picCover.exists()) {
            picCover.delete();
        }else {
            // Parent directories are created only when the file does not exist yet; failure is
            // logged and the write below is still attempted.
            if (!picCover.getParentFile().mkdirs()) {
                LogUtil.w("创建父目录失败！");
            }
        }

        try{
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(picCover));
            if (photo != null) {
                photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            }
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    private Bitmap mDefaultShareImg;
    /**
     * A blank URL decodes the bundled default cover and saves it on the calling thread. Otherwise
     * a new thread downloads the image with Util.parseUrlToBitmap and saves it there.
     */
    private void initShareImg() {
        if(StringUtils.isBlank(mNoneUseImgUrl)) {
            mDefaultShareImg = BitmapFactory.decodeResource(getResources(), R.drawable.img_default_cover);
            saveBitmap(mDefaultShareImg);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mDefaultShareImg = Util.parseUrlToBitmap(mNoneUseImgUrl);
                    saveBitmap(mDefaultShareImg);
                }
            }).start();
        }
    }
}
