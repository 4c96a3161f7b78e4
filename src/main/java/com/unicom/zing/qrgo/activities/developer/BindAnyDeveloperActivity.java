/*
 * Searches developers by an identity string and binds the current user to one of them. Typing
 * updates a tappable search hint and clears earlier results; tapping the hint queries the backend
 * and fills mDatas, with the currently bound developer placed first. Selecting an unbound
 * developer opens one of two panels. If the developer's phone equals the logged-in user's number,
 * a direct bind panel opens; otherwise a captcha panel opens, and its send button runs a 60-second
 * countdown through ReadSecondHandler. A successful bind stores the new developer, posts refresh
 * events on EventBus and closes the screen.
 */
package com.unicom.zing.qrgo.activities.developer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.adapter.DeveloperToBindAdapter;
import com.unicom.zing.qrgo.entities.developer.Developer;
import com.unicom.zing.qrgo.eventBusMessage.RefreshDeveloper;
import com.unicom.zing.qrgo.eventBusMessage.RefreshWorkUIMessage;
import com.unicom.zing.qrgo.util.UserDataReader;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;
import com.unicom.zing.qrgo.widget.ClearEditText;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/***
 * 绑定任意发展人
 */
public class BindAnyDeveloperActivity extends BaseActivity implements
        TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener,
        ClearEditText.OnCustomFocusChangeListener {
    // Debug
    private static final String TAG = BindAnyDeveloperActivity.class
            .getSimpleName();

    private Button mBackButton;
    /** 搜索条 */
    private LinearLayout mSearchContentLinearLayout;
    // EditText
    private ClearEditText mSearchContentInputView;
    // show msg
    private TextView mSearchContentTextView;

    /**
     * Captcha panel, shown when the selected developer's phone differs from the logged-in user's;
     * its visibility also drives closePopupView and onBackPressed.
     */
    private View mPopupLinearLayout;

    private View mCodeSubmitButton;

    private TextView mCaptchaTipsTextView;

    private EditText mInputCaptchaEditText;

    private Button mGetDaptchaButton;
    /** 无需验证码绑定区域 */
    private LinearLayout mBindWithoutCode;
    /** 历史Linear */
    private LinearLayout mHistoryLinearLayout;
    /** 绑定发展人 */
    private Button mSubmitButton;

    /**
     * Tapping this view dismisses both bind panels and clears the selection.
     */
    private View mHideBindWithCodeView;

    private ListView mDeveloperToBindListView;

    private DeveloperToBindAdapter mAdapter;

    /**
     * Developer chosen in the list. sendBindApply and bindDeveloper both read its id, and the
     * panels that trigger them are made visible only in onItemClick, after this is set.
     */
    private Developer mSelectedDeveloper;

    /**
     * Search results behind the adapter; they are changed in place, and each change is followed by
     * notifyDataSetChanged so the list view refreshes.
     */
    private List<Developer> mDatas;

    /**
     * Countdown for the captcha button; it is replaced on each successful send and stopped when
     * the popup closes.
     */
    private ReadSecondHandler mReadSecondHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_any_developer);

        // Views must be found before listeners are bound, and mDatas must exist before setAdapter
        // hands it to the adapter.
        findViews();
        bindEvents();
        initDatas();

        setAdapter();

        mSearchContentInputView.requestFocus();
    }

    private void findViews() {
        mSearchContentLinearLayout = (LinearLayout) findViewById(R.id.activity_bind_any_deve_searchContentContainer);
        mSearchContentTextView = (TextView) findViewById(R.id.activity_bind_any_deve_searchContentShow);
        mSearchContentInputView = (ClearEditText) findViewById(R.id.searchInput);
        mDeveloperToBindListView = (ListView) findViewById(R.id.aty_bind_any_dev_listView_search);
        mHistoryLinearLayout = (LinearLayout) findViewById(R.id.aty_bind_any_dev_LinearLayout_history);
        mSubmitButton = (Button) findViewById(R.id.button_submit);
        mBackButton = (Button) findViewById(R.id.back_button);
        mPopupLinearLayout = findViewById(R.id.aty_bind_any_dev_LinearLayout_popup);

        mBindWithoutCode = (LinearLayout) findViewById(R.id.BindAnyDeveActivity_LinearLayout_bindWithoutCode);
        mCodeSubmitButton = findViewById(R.id.btn_submit);

        mCaptchaTipsTextView = (TextView) findViewById(R.id.captcha_tips);
        mGetDaptchaButton = (Button) findViewById(R.id.btn_get_captcha);
        mInputCaptchaEditText = (EditText) findViewById(R.id.captcha_input);
        mHideBindWithCodeView = findViewById(R.id.BindAnyDeveActivity_View_hideBind);
    }

    private void bindEvents() {
        mSearchContentLinearLayout.setOnClickListener(this);
        mSearchContentInputView.addTextChangedListener(this);
        mSearchContentInputView.setOnCustomFocusChangeListener(this);
        mDeveloperToBindListView.setOnItemClickListener(this);
        mSubmitButton.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
        mCodeSubmitButton.setOnClickListener(this);
        mGetDaptchaButton.setOnClickListener(this);
        mHideBindWithCodeView.setOnClickListener(this);
    }

    private void initDatas() {
        mDatas = new ArrayList<Developer>();
    }

    private void setAdapter() {
        mAdapter = new DeveloperToBindAdapter(this, mDatas, R.layout.developer_list_item);
        mDeveloperToBindListView.setAdapter(mAdapter);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any change that leaves a non-empty query drops the old results, so the list only shows
        // results of a search started after the last edit. An empty query just hides the hint bar.
        if (!TextUtils.isEmpty(s)) {
            mSearchContentLinearLayout.setVisibility(View.VISIBLE);
            mSearchContentTextView.setText(s);
            // 输入框改变
            mDatas.clear();
            mAdapter.notifyDataSetChanged();
        } else {
            mSearchContentLinearLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 隐藏验证码窗口
            case R.id.BindAnyDeveActivity_View_hideBind:
                hideBindButton();
                break;
            // 搜索框区域
            case R.id.activity_bind_any_deve_searchContentContainer:
                // Runs the search for the current text, hides the hint bar and toggles the soft
                // keyboard.
                GetDevelopers();
                mSearchContentLinearLayout.setVisibility(View.GONE);
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0, 2);
                break;
            // 返回按钮
            case R.id.back_button:
                backActivity();
                overridePendingTransition(0, R.anim.solid_down_out);
                break;
            // 获取验证码
            case R.id.btn_get_captcha:
                sendBindApply();
                break;
            // 验证码绑定确定按钮
            case R.id.btn_submit:
                // The captcha must be exactly six characters. For example, "12345" shows the
                // length tip and no request is sent.
                String code = mInputCaptchaEditText.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    mCaptchaTipsTextView.setText("请输入验证码");
                    return;
                }
                if (code.length() != 6) {
                    mCaptchaTipsTextView.setText("验证码必须为6位");
                    return;
                }
                bindDeveloper(code);
                break;
            // 无需验证码绑定确定按钮
            case R.id.button_submit:
                // An empty code makes bindDeveloper send no captcha parameter; this panel is the
                // one shown when the developer's phone is the user's own.
                bindDeveloper("");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open bind panel and clears the selection; only a later press leaves
        // the screen.
        if ((mPopupLinearLayout.getVisibility() == View.VISIBLE) || (mBindWithoutCode.getVisibility() == View.VISIBLE)) {
            hideBindButton();
        } else {
            backActivity();
            overridePendingTransition(0, R.anim.solid_down_out);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // 搜索框获得焦点时隐藏历史
        if (hasFocus) {
            mHistoryLinearLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Developer developer = mDatas.get(position);
        // Developers already bound are not selectable, so tapping them changes nothing.
        if (!developer.isBound()) {
            mDeveloperToBindListView.requestFocus();

            // Single selection: every item is cleared before the tapped one is marked.
            for (Developer d : mDatas) {
                d.setSelected(false);
            }
            developer.setSelected(true);

            mSubmitButton.setEnabled(true);
            mAdapter.notifyDataSetChanged();

            mSelectedDeveloper = developer;
            Map<String, String> temp = application.getSharedInfo("userLogin");
            // A match with the login phone number allows binding without a captcha, so the code
            // panel is closed and the keyboard is set not to resize the layout. Otherwise the
            // captcha panel opens with ADJUST_RESIZE, so the window resizes when the keyboard
            // appears.
            if (!TextUtils.isEmpty(mSelectedDeveloper.getTel()) && mSelectedDeveloper.getTel().equals(temp.get("userPhoneNum"))) {
                mBindWithoutCode.setVisibility(View.VISIBLE);

                closePopupView();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            } else {
                mPopupLinearLayout.setVisibility(View.VISIBLE);
                mBindWithoutCode.setVisibility(View.GONE);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
    }

    /** 隐藏绑定按钮 */
    private void hideBindButton() {
        closePopupView();
        mBindWithoutCode.setVisibility(View.GONE);

        // This is null before any item is chosen; otherwise its highlight is removed.
        if (mSelectedDeveloper != null) {
            mSelectedDeveloper.setSelected(false);
            mAdapter.notifyDataSetChanged();
        }
    }

    /** 关闭弹框 */
    private void closePopupView() {
        // Only an open popup is reset. The countdown is stopped, and the tip text, colour, button
        // label and code input return to their starting state.
        if (mPopupLinearLayout.getVisibility() ==  View.VISIBLE) {
            if (mReadSecondHandler != null) {
                mReadSecondHandler.setStop(true);
            }

            mCaptchaTipsTextView.setText("验证码将发往该发展人，请及时获取验证码");
            mCaptchaTipsTextView.setTextColor(getResources().getColor(R.color.gray_cecece));
            mGetDaptchaButton.setText("获取验证码");
            mInputCaptchaEditText.setText("");

            mPopupLinearLayout.setVisibility(View.GONE);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    /**
     * Counts down on the captcha button. Each what=1 message shows the remaining seconds,
     * decrements the count and posts the next message one second later.
     */
    class ReadSecondHandler extends Handler {
        private int mSecond = 60;
        private boolean mIsStop;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Once stopped, a pending message is ignored and no further one is posted, which
                // ends the chain.
                if (!mIsStop) {
                    // Starting from 60, this gives 60 labels (60 down to 1) about a second apart.
                    // At 0 the button shows the retry label, mSecond is set to 10 and no further
                    // message is posted.
                    if (mSecond > 0) {
                        String text = mSecond + "秒";
                        mGetDaptchaButton.setText(text);
                        sendEmptyMessageDelayed(1, 1000);
                        mSecond--;
                    } else {
                        mGetDaptchaButton.setText("重获验证码");
                        mSecond = 10;
                    }
                }
            }
        }

        @SuppressWarnings("unused")
        private int getWaitSecond() {
            return mSecond;
        }

        public void setStop(boolean isStop) {
            mIsStop = isStop;
        }
    }

    /** 获取发展人 */
    private void GetDevelopers() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("identity", mSearchContentInputView.getText().toString());
        BackendService service = new BackendService(this).logTag(getClass()
                .getSimpleName());
        service.parameters(params)
                .showProgressDialog(true)
                .callback(new BackendServiceCallback() {
                    @Override
                    protected void handleSuccess(Map<String, Object> response) {
                        // Cast to a list of string maps; each entry's id is dereferenced below.
                        List<Map<String, String>> devList = (List<Map<String, String>>) response.get("devList");
                        String currentBoundDeveloperId = UserDataReader.developerId();

                        // Results are appended to mDatas, which onTextChanged empties when the
                        // query changes.
                        for (Map<String, String> dev : devList) {
                            Developer developer = new Developer(dev.get("id"),
                                    dev.get("name"), dev.get("tel"), dev.get("departName"));

                            // The developer already bound to the user goes first and is flagged as
                            // bound. For example, ids a, b, c with b bound give the order b, a, c.
                            if (dev.get("id").equals(currentBoundDeveloperId)) {
                                developer.setBound(true);
                                mDatas.add(0, developer);
                            } else {
                                mDatas.add(developer);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        if (mDatas.size() == 0) {
                            showTip("没有查找到匹配的发展人");
                        }
                    }
                });
        service.get("user-server/dev/qryDevelopers");

        // This runs as soon as the request is issued, before any response, and closes panels left
        // open from an earlier selection.
        hideBindButton();
    }

    /** 获取验证码 */
    private void sendBindApply() {
        // While the countdown label contains the seconds marker, a new request is skipped, so only
        // one code is requested per countdown.
        if (!mGetDaptchaButton.getText().toString().contains("秒")) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", QRGApplication.getSelf().getUserInfo().get("uid"));
            params.put("developerId", mSelectedDeveloper.getId());

            BackendService service = new BackendService(this).logTag(getClass()
                    .getSimpleName());
            service.parameters(params)
                    .showProgressDialog(true)
                    .callback(new BackendServiceCallback() {
                        @Override
                        protected void handleSuccess(Map<String, Object> response) {
                            mCaptchaTipsTextView.setText("验证码已发送，请注意查收");
                            mCaptchaTipsTextView.setTextColor(getResources().getColor(R.color.red_ff0000));

                            // A fresh handler restarts the countdown at 60, replacing the earlier
                            // one.
                            mReadSecondHandler = new ReadSecondHandler();
                            mReadSecondHandler.sendEmptyMessage(1);
                        }

                        @Override
                        protected void onBizFailure(JSONObject response) {
                            // Only failures with code "1" show the backend's desc text in the tip
                            // line.
                            if ("1".equals(response.get("code"))) {
                                mCaptchaTipsTextView.setText(response.get("desc").toString());
                                mCaptchaTipsTextView.setTextColor(getResources().getColor(R.color.red_ff0000));
                            }

                        }
                    });
            service.get("user-server/dev/bindApply");
        }
    }

    /** 重绑发展人 */
    private void bindDeveloper(String code) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("targetDevId", mSelectedDeveloper.getId());

        // The current developer id is sent as oriDevId only when it is present and not blank.
        if (!TextUtils.isEmpty(QRGApplication.getSelf().getUserInfo().get("devId"))) {
            String oriDevId = QRGApplication.getSelf().getUserInfo().get("devId");
            if (StringUtils.isNotBlank(oriDevId)) {
                params.put("oriDevId", oriDevId);
            }
        }

        if (!TextUtils.isEmpty(code)) {
            params.put("captcha", code);
        }

        BackendService service = new BackendService(this).logTag(getClass()
                .getSimpleName());
        service.parameters(params)
                .showProgressDialog(true)
                .callback(new BackendServiceCallback() {
                    @Override
                    protected void handleSuccess(Map<String, Object> response) {
                        // Stores the new binding from the response before the refresh events are
                        // posted.
                        BindDeveloperHelper.rebindDeveloper(response);

                        // Posted on the default EventBus so subscribers can refresh after the
                        // binding changes.
                        EventBus.getDefault().post(new RefreshWorkUIMessage());
                        EventBus.getDefault().post(new RefreshDeveloper());

                        showTip("绑定成功");
                        backActivity();
                    }

                    @Override
                    protected void onBizFailure(JSONObject response) {
                        // Failures with code "1" show rspDesc, or a default tip when rspDesc is
                        // blank.
                        if ("1".equals(response.get("code"))) {
                            showTip(StringUtils.defaultIfBlank((String) response.get("rspDesc"), "绑定失败"));
                        }
                    }
                });
        service.get("user-server/dev/bind");
    }

    /** 返回上一个界面 */
    private void backActivity() {
        finish();
        overridePendingTransition(0, R.anim.solid_down_out);
    }
}
