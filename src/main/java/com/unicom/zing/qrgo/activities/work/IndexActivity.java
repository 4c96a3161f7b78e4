package com.unicom.zing.qrgo.activities.work;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.common.FinalBmpActivity;
import com.unicom.zing.qrgo.activities.developer.BindDeveloperActivity;
import com.unicom.zing.qrgo.fragments.work_stage.FrgSetting;
import com.unicom.zing.qrgo.fragments.work_stage.newFrg.FrgHomePage;
import com.unicom.zing.qrgo.fragments.work_stage.newFrg.FrgPer;
import com.unicom.zing.qrgo.fragments.work_stage.newFrg.FrgSale;
import com.unicom.zing.qrgo.util.ActivityUtil;
import com.unicom.zing.qrgo.util.Util;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;
import com.unicom.zing.qrgo.widget.IOSStyleDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.apache.commons.lang3.StringUtils;

public class IndexActivity extends FinalBmpActivity implements CompoundButton.OnCheckedChangeListener {

    public interface PageTagSet {
        void setPageTag(String tag);
    }

    private FinalBitmap mFinalBitmap;
    private TextView mMsgCountTextView;
    private SparseArray<RadioButton> mNavRadioButton;
    private long mSysTime = -1;
    private List<Fragment> mFragmentList;
    private Fragment mFrgSetting = new FrgSetting();
    private Fragment mFrgMessage = new FrgPer();
    private Fragment mFrgBuyPage = new FrgSale();
    private Fragment mFrgWorkbench = new FrgHomePage();
    private Fragment mCurrentFragment;
    private SparseArray<Fragment> mFragments;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置需要加载完成检查标志位
        loadFinishCheckStatus = false;
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // 界面重建时，移除FragmentManager已恢复的Fragment，由下面的切换重新添加
            FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : getSupportFragmentManager().getFragments())
                restored.remove(fragment);
            restored.commitNow();
        }
        setContentView(R.layout.activity_index);
        if(isUnBound())
            showAlert();
        mMsgCountTextView = (TextView) findViewById(R.id.activity_index_textview_message_count);
        mNewFunTip = getView(R.id.aty_index_view_setting_newfun_tip);

        mFragments = new SparseArray<>();
        mNavRadioButton = new SparseArray<>();
        mFinalBitmap = FinalBitmap.create(this);
        // 收集所有的 Fragment
        mFragmentList = new ArrayList<>();
        mFragmentList.add(mFrgWorkbench);
        mFragmentList.add(mFrgBuyPage);
        mFragmentList.add(mFrgMessage);
        mFragmentList.add(mFrgSetting);
        radioButtonBindEvent();
        // 调整各个视图控件状态
        adjustViews();

    }

    private View mNewFunTip;

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences versionCodeFile = getSharedPreferences("versionCodeFile", Context.MODE_PRIVATE);
        int versionCode = versionCodeFile.getInt("versionCode", 0);
        if(versionCode!=1){
            SharedPreferences settingFunTip = getSharedPreferences("com.unicom.zing.qrgo.newFunTip", Context.MODE_PRIVATE);
            Boolean isShow = settingFunTip.getBoolean("com.unicom.zing.qrgo.fragments.work_stage.common_request_tip", true);
            if (isShow) {
                mNewFunTip.setVisibility(View.VISIBLE);
            } else {
                mNewFunTip.setVisibility(View.GONE);
            }
        }else{
            mNewFunTip.setVisibility(View.GONE);
        }


    }

    private void radioButtonBindEvent() {
        getRadioButton(R.id.activity_index_radiobutton_nav_main).setOnCheckedChangeListener(this);
        getRadioButton(R.id.activity_index_radiobutton_nav_hall).setOnCheckedChangeListener(this);
        getRadioButton(R.id.activity_index_radiobutton_nav_msg).setOnCheckedChangeListener(this);
        getRadioButton(R.id.activity_index_radiobutton_nav_settings).setOnCheckedChangeListener(this);
    }

    private RadioButton getRadioButton(int id) {
        RadioButton rb = mNavRadioButton.get(id);
        if (null == rb) {
            rb = (RadioButton) findViewById(id);
            mNavRadioButton.put(id, rb);
        }
        return rb;
    }

    private void setRadioButtonSignSelected(int id) {
        for (int i = 0; i < mNavRadioButton.size(); i++) {
            int key = mNavRadioButton.keyAt(i);
            if (key != id)
                mNavRadioButton.get(key).setChecked(false);
        }
    }

    private void adjustViews() {
        getRadioButton(R.id.activity_index_radiobutton_nav_main).setChecked(true);
    }

    private void setNavIcDrawableSize() {
        for (int i = 0, m = mNavRadioButton.size(); i < m; i++) {
            RadioButton rb = mNavRadioButton.get(mNavRadioButton.keyAt(i));
            Drawable[] ds = rb.getCompoundDrawables();
            ds[1].setBounds(0, 0, (int) getResources().getDimension(R.dimen.statistics_menu_ic_width), (int) getResources().getDimension(R.dimen.statistics_menu_ic_height));
            rb.setCompoundDrawables(ds[0], ds[1], ds[2], ds[3]);

        }
    }

    /**
     *
     * @param isAdd 是否添加到管理器(not isAdd 唯一的可能就是已经创建过Fragment,这时只需要通过show将Fragment显示即可)
     */
    private void addFragment(Fragment fragment, boolean isAdd) {
        if (mCurrentFragment != fragment && fragment != null) {// 判断是否需要添加,防止重复添加现象的发生
            // 查找出将要跳转的Fragment时候处于原Fragment索引位置的右侧
            int originFragmentIndex = 0;
            int nextFragmentIndex = 0;
            for (int i = 0; i < mFragmentList.size(); i++) {
                Fragment fragmentItem = mFragmentList.get(i);
                if (mCurrentFragment == fragmentItem)
                    originFragmentIndex = i;
                if (fragment == fragmentItem)
                    nextFragmentIndex = i;
            }

            final int animLeftIn = R.anim.fragment_slide_in_from_left;
            final int animLeftOut = R.anim.fragment_slide_out_from_left;
            final int animRightIn = R.anim.fragment_slide_in_from_right;
            final int animRightOut = R.anim.fragment_slide_out_from_right;

            FragmentTransaction fmBegin = getSupportFragmentManager().beginTransaction();
            if (nextFragmentIndex > originFragmentIndex)
                fmBegin.setCustomAnimations(animRightIn, animLeftOut);
            else
                fmBegin.setCustomAnimations(animLeftIn, animRightOut);

            if (mCurrentFragment != null)
                // 隐藏掉已经在显示的Fragment(注意,执行隐藏动作时需要参考孰先孰后,否则将使用的是隐藏时的播发对将要添加或显示的Fragment)
                fmBegin.hide(mCurrentFragment);

            if (isAdd)// 添加需要切换到的Fragment
                fmBegin.add(R.id.activity_index_frameLayout_fragment_container, fragment);
            else// 显示出已失去焦点的Fragment
                fmBegin.show(fragment);

            mCurrentFragment = fragment;

            fmBegin.commit();
        }
    }

    /**
     * 获取未读消息数量
     */
    private void getUnReadMessage() {
        BackendService service = new BackendService(this).logTag(getClass().getSimpleName());
        service.showProgressDialog(false).callback(new BackendServiceCallback() {

            @Override
            protected void handleSuccess(Map<String, Object> map) {
                String count = map.get("count") + "";
                if (TextUtils.isEmpty(count) || count.trim().equals("0")) {
                    mMsgCountTextView.setVisibility(View.GONE);
                } else {
                    mMsgCountTextView.setText(count);
                    mMsgCountTextView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onFinish() {
                super.onFinish();
            }
        });
        service.post("xmas-notify/message/unreads");

    }

    @Override
    public FinalBitmap getFinalBitmap() {
        return mFinalBitmap;
    }

    @Override
    public void onBackPressed() {
        if (System.currentTimeMillis() - mSysTime < 2000) {
            super.onBackPressed();
            ActivityUtil.exitAll();
            System.exit(0);
        } else {
            mSysTime = System.currentTimeMillis();
            showTip("再按一次退出程序");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            setRadioButtonSignSelected(buttonView.getId());
            Fragment fg = mFragments.get(buttonView.getId());
            boolean isAdd = false;
            if (null == fg) {
                isAdd = true;
                switch (buttonView.getId()) {
                    case R.id.activity_index_radiobutton_nav_hall:
                        fg = mFrgBuyPage;
                        break;
                    case R.id.activity_index_radiobutton_nav_main:
                        fg = mFrgWorkbench;
                        break;
                    case R.id.activity_index_radiobutton_nav_msg:
                        fg = mFrgMessage;
                        break;
                    case R.id.activity_index_radiobutton_nav_settings:
                        fg = mFrgSetting;
                        break;
                }
                mFragments.put(buttonView.getId(), fg);
            }
            addFragment(fg, isAdd);

        }
    }

    private AlertDialog alert;

    private void showAlert() {
        IOSStyleDialog.Builder builder = new IOSStyleDialog.Builder(IndexActivity.this);
        builder.setMessage("您还没有绑定发展人，请您尽快去处理");
        builder.setCancelable(true);
        builder.setRightButton("去绑定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setClass(IndexActivity.this, BindDeveloperActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.setLeftButton("取消", null);
        builder.setMessageStyleSetter(new IOSStyleDialog.Builder.OnSetTextStyle() {

            @Override
            public void setStyle(TextView textView) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                textView.setPadding(0, Util.dp2px(25), 0, Util.dp2px(20));
            }
        });
        builder.create().show();
    }

    private static final int EXIT_SYSTEM = 1;

    private boolean isUnBound() {
        String isBound = application.getSharedInfo("BOUND_USER_INFO").get("isBound");
        String BoundId = application.getSharedInfo("BOUND_USER_INFO").get("BoundID");
        String isPs = application.getSharedInfo("BOUND_USER_INFO").get("userSource");
        if(TextUtils.isEmpty(isPs) || isPs.equalsIgnoreCase("ps"))
            return false;
        if (StringUtils.isBlank(BoundId) || StringUtils.isBlank(isBound) || "false".equals(isBound))
            return true;
        else
            return false;
    }
}
