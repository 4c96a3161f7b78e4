/*
 * The settings tab fragment. onCreateView wires the list adapter and four click targets.
 * showUserInfo refreshes the name, phone, head image and FAQ tip mark on each resume and each time
 * the tab is shown again. The tip mark reads a flag in a private preferences file that defaults to
 * showing, and tapping the FAQ item clears the flag before opening FaqActivity. Logout goes
 * through a confirmation dialog to Logout.logout.
 */
package com.unicom.zing.qrgo.fragments.work_stage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.LayoutViews.setting.SettingItemView;
import com.unicom.zing.qrgo.activities.setting.AboutAssistantActivity;
import com.unicom.zing.qrgo.activities.setting.FaqActivity;
import com.unicom.zing.qrgo.activities.setting.UserInfoActivity;
import com.unicom.zing.qrgo.adapter.SettingListAdapter;
import com.unicom.zing.qrgo.util.Logout;

import java.util.Map;

/**
 * 首页第四个标签“设置”：个人信息入口、SettingListAdapter 的三项设置、帮助与反馈、关于、退出登录。
 * 帮助与反馈的新功能标记与 IndexActivity 标签上的小红点使用同一开关。
 */
public class FrgSetting extends BaseWorkStageFragment implements View.OnClickListener {

    /**
     * Renaming this file or the key below brings dismissed tips back, because a missing key
     * defaults to showing the tip.
     */
    private static final String NEW_FUN_TIP_FILE = "com.unicom.zing.qrgo.newFunTip";
    private static final String FAQ_TIP_KEY = "com.unicom.zing.qrgo.fragments.work_stage.common_request_tip";

    private TextView mNameView;
    private TextView mPhoneView;
    private ImageView mHeadView;
    private SettingItemView mFaqItem;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_setting, container, false);
        mNameView = getView(view, R.id.frg_setting_txt_name);
        mPhoneView = getView(view, R.id.frg_setting_txt_phone);
        mHeadView = getView(view, R.id.frg_setting_img_head);
        mFaqItem = getView(view, R.id.frg_setting_item_faq);
        ListView list = getView(view, R.id.frg_setting_list);
        list.setAdapter(new SettingListAdapter(getActivity()));

        getView(view, R.id.frg_setting_lay_user).setOnClickListener(this);
        mFaqItem.setOnClickListener(this);
        getView(view, R.id.frg_setting_item_about).setOnClickListener(this);
        getView(view, R.id.frg_setting_btn_logout).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showUserInfo();
    }

    /**
     * Tabs switched by hide and show skip onResume, so the info is refreshed here when the
     * fragment becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showUserInfo();
        }
    }

    private void showUserInfo() {
        QRGApplication application = (QRGApplication) getActivity().getApplication();
        Map<String, String> userInfo = application.getSharedInfo("userInfo");
        // TextView shows a null value as empty text, so a missing name or phone leaves the field
        // blank.
        mNameView.setText(userInfo.get("userName"));
        mPhoneView.setText(application.getSharedInfo("userLogin").get("userPhoneNum"));
        // decodeFile returns null when the file is missing or can't be decoded, and that selects
        // the default head below.
        Bitmap head = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + QRGApplication.IMAGE_HEAD_NAME);
        if (head != null) {
            mHeadView.setImageBitmap(head);
        } else {
            mHeadView.setImageResource(R.drawable.img_default_head);
        }
        mFaqItem.setLogo(isFaqTipShown());
    }

    /**
     * 与 IndexActivity 的判断一致：首次安装（versionCode 为 1）的用户不提示
     */
    private boolean isFaqTipShown() {
        // A missing versionCode reads as 0, which does not suppress the tip.
        int versionCode = getActivity().getSharedPreferences("versionCodeFile", Context.MODE_PRIVATE).getInt("versionCode", 0);
        // For example, versionCode 1 gives false whatever the flag is. versionCode 2 with no
        // stored flag gives true, and gives false once the FAQ item has been tapped.
        return versionCode != 1 && getTipPreferences().getBoolean(FAQ_TIP_KEY, true);
    }

    private SharedPreferences getTipPreferences() {
        return getActivity().getSharedPreferences(NEW_FUN_TIP_FILE, Context.MODE_PRIVATE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frg_setting_lay_user:
                startActivity(new Intent(getActivity(), UserInfoActivity.class));
                break;
            case R.id.frg_setting_item_faq:
                // commit writes the flag at once, before FaqActivity starts, so the showUserInfo
                // run on returning already reads false; setLogo below clears the mark without
                // waiting for that refresh.
                getTipPreferences().edit().putBoolean(FAQ_TIP_KEY, false).commit();
                mFaqItem.setLogo(false);
                startActivity(new Intent(getActivity(), FaqActivity.class));
                break;
            case R.id.frg_setting_item_about:
                startActivity(new Intent(getActivity(), AboutAssistantActivity.class));
                break;
            case R.id.frg_setting_btn_logout:
                // Only the positive button logs out; the null listener on cancel just closes the
                // dialog.
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.logout_confirm)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Logout.logout();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                break;
            default:
                break;
        }
    }
}
