/*
 * Lists phone groups from the user's SMS sending history, lets the user delete them and sends the
 * chosen ones back through EventBus. The groups sit in a static list that every instance of this
 * screen shares and that is given to the adapter; server loads replace its contents and deletions
 * remove from it. The ids string from the intent goes to the adapter unchanged. Submitting posts
 * the adapter's selection and the whole list, then finishes; deleting asks the server first and
 * only changes the list and posts a delete message once the server reports success.
 */
package com.unicom.zing.qrgo.activities.share.smsShare;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.adapter.HistorySendPhoneGroupAdapter;
import com.unicom.zing.qrgo.entities.sms.PhoneGroup;
import com.unicom.zing.qrgo.eventBusMessage.DeletePhoneGroupMessage;
import com.unicom.zing.qrgo.eventBusMessage.SmsSendHistorySelectedMessage;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;
import com.unicom.zing.qrgo.widget.SlideDeleteListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类功能描述：通讯录列表
 */
public class PhoneGroupActivity extends BaseActivity implements View.OnClickListener,HistorySendPhoneGroupAdapter.OnDeleteItemListener{

    /**
     * Intent extra key for the ids string read in onCreate and passed to the adapter; a missing
     * extra gives null.
     */
    public final static String KEY_IDS="PhoneGroupActivity.ids";

    //所有群组
    private static List<PhoneGroup> mPhoneGroups=new ArrayList<PhoneGroup>();

    private SlideDeleteListView mPhoneGroupListView;
    private Button mSubmitButton;

    private HistorySendPhoneGroupAdapter mAdapter;

    /**
     * Starts at 0 and is set to 3 on the first onResume, so the history request there runs only
     * once per activity instance.
     */
    private int isFirstIn = 0;//标记是否第一次进入

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_group);

        String ids=getIntent().getStringExtra(KEY_IDS);

        // findViews must run before setAdapter, which uses the list view, and the adapter must
        // exist before any load callback calls notifyDataSetChanged.
        findViews();
        bindEvent();
        setAdapter(ids);

        initTestData();
    }

    /**
     * 功能描述：群组列表为空时从服务器加载历史群组
     */
    private void initTestData() {
        // Because the list is static, groups loaded by an earlier instance are reused and no
        // request is sent here.
        if (mPhoneGroups == null||mPhoneGroups.size()<=0) {
            BackendService service = new BackendService(this).logTag(getClass().getSimpleName());
            service
                    .showProgressDialog(true)
                    .callback(new BackendServiceCallback() {
                        @Override
                        protected void handleSuccess(Map<String, Object> response) {
                            // The "history" value is turned into a string and parsed as a JSON
                            // array of PhoneGroup; an empty result leaves the current list as it
                            // was.
                            List<PhoneGroup> phoneGroups = JSON.parseArray(response.get("history").toString(), PhoneGroup.class);
                            if(phoneGroups!=null&&phoneGroups.size()>0){
                                // The static list is refilled in place, not reassigned, then the
                                // adapter is told to redraw.
                                mPhoneGroups.clear();
                                mPhoneGroups.addAll(phoneGroups);
                                mAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                        }
                    });
            service.post("xmas-user/sms/introduceGoodsHistory");
        }
    }

    private void setAdapter(String ids) {
        //设置适配器
        mAdapter = new HistorySendPhoneGroupAdapter(this,mPhoneGroups,ids,this);
        mPhoneGroupListView.setAdapter(mAdapter);
    }

    private void bindEvent() {
        //提交
        mSubmitButton.setOnClickListener(this);
    }

    private void findViews() {
        mSubmitButton=(Button)getView(R.id.aty_phoneGroup_Button_submit);
        mPhoneGroupListView = (SlideDeleteListView) getView(R.id.aty_phoneGroup_listview_phoneGroup);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aty_phoneGroup_Button_submit:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * 功能描述：确定按钮，把选中的项的id传递出去
     */
    private void submit() {
        // Posts the adapter's selected ids and group together with the full list in one message,
        // then closes the screen.
        SmsSendHistorySelectedMessage selectedMessage=new SmsSendHistorySelectedMessage(mAdapter.getSelectedIds(),
                mAdapter.getSelectedGroup(),mPhoneGroups);
        EventBus.getDefault().post(selectedMessage);
        //结束当前Activity
        finish();
    }

    @Override
    public void onDelete(final PhoneGroup group) {
        final Map<String, String> params = new HashMap<>();
        params.put("historyId", group.id);
        BackendService service = new BackendService(this).logTag(getClass().getSimpleName());
        service
                .parameters(params)
                .showProgressDialog(true)
                .callback(new BackendServiceCallback() {

                    @Override
                    protected void handleSuccess(Map<String, Object> response) {
                        // The local list changes only after the server confirms; on failure the
                        // group stays listed.
                        updateViewAfterDeleteItem(group);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                    }
                });
        service.post("xmas-user/sms/removeHistory");
    }

    private void updateViewAfterDeleteItem(final PhoneGroup group) {
        mPhoneGroupListView.scrollToHideButton();
        // List.remove drops the first element equal to the group under PhoneGroup's equals, then
        // the view and other subscribers are updated.
        mPhoneGroups.remove(group);
        mAdapter.notifyDataSetChanged();
        EventBus.getDefault().post(new DeletePhoneGroupMessage(group));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same history request as initTestData, but it depends on isFirstIn rather than on the
        // list being empty.
        if(isFirstIn!=3){
            isFirstIn = 3;
            BackendService service = new BackendService(this).logTag(getClass().getSimpleName());
            service
                    .showProgressDialog(true)
                    .callback(new BackendServiceCallback() {
                        @Override
                        protected void handleSuccess(Map<String, Object> response) {
                            List<PhoneGroup> phoneGroups = JSON.parseArray(response.get("history").toString(), PhoneGroup.class);
                            if(phoneGroups!=null&&phoneGroups.size()>0){
                                mPhoneGroups.clear();
                                mPhoneGroups.addAll(phoneGroups);
                                mAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                        }
                    });
            service.post("xmas-user/sms/introduceGoodsHistory");
        }
    }
}
