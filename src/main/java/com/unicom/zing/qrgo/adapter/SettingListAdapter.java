/*
 * Backs a settings list with three fixed rows, each an icon and a label, and turns a tap on a row
 * into navigation. The constructor fills the row list once from the activity's drawables. getView
 * binds a row from that list and tags its view with the row position, and onClick reads that tag
 * back to choose the next screen. Positions 0, 1 and 2 follow the order in which getList adds the
 * rows, so the list order and the switch in onClick must change together.
 */
package com.unicom.zing.qrgo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.common.ErrorPageActivity;
import com.unicom.zing.qrgo.activities.developer.BindDeveloperActivity;
import com.unicom.zing.qrgo.activities.login.GesturePasswordActivity;
import com.unicom.zing.qrgo.activities.setting.ChangeHallContactInfoActivity;
import com.unicom.zing.qrgo.entities.common.AbsentParameter;
import com.unicom.zing.qrgo.entities.login.AppLockEntryType;
import com.unicom.zing.qrgo.util.UserDataReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SettingListAdapter extends BaseAdapter implements View.OnClickListener{
    private List<Map<String, Object>> items;
    public Activity mActivity;

    public SettingListAdapter(Activity activity){
        this.mActivity = activity;
        // The return value is not used; getList appends to the items field directly, and calling
        // it again would add three more rows because it never clears the list.
        getList(this.mActivity);
    }

    /**
     * Creates the list only when it is null, then adds one map per row with the keys "ico" (a
     * Drawable) and "txtLeft" (a String), which getView reads back.
     */
    private List<Map<String, Object>> getList(Activity activity){
        if (this.items==null){
            this.items = new ArrayList<Map<String, Object>>();
        }

        Map<String, Object> item;
        Drawable ico;
        String txt;

        item = new HashMap<String, Object>();
        ico = activity.getResources().getDrawable(R.drawable.ico_change_dev);
        txt = "变更发展人";
        item.put("ico", ico);
        item.put("txtLeft", txt);
        this.items.add(item);

        item = new HashMap<String, Object>();
        ico = activity.getResources().getDrawable(R.drawable.ico_consultation);
        txt = "启用微厅业务咨询员";
        item.put("ico", ico);
        item.put("txtLeft", txt);
        this.items.add(item);

        item = new HashMap<String, Object>();
        ico = activity.getResources().getDrawable(R.drawable.ico_change_pass);
        txt = "修改手势密码";
        item.put("ico", ico);
        item.put("txtLeft", txt);
        this.items.add(item);

        return items;
    }

    @Override
    public int getCount() {
        // Fixed at 3 to match the three rows added in getList, so a row added there also needs
        // this count raised.
        return 3;
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        RelativeLayout itemBox;

        // Icon, text, tag and click listener are set only when a new view is inflated; a
        // convertView passed in is returned with whatever it already holds.
        if (view == null){
            itemBox = (RelativeLayout)mActivity.getLayoutInflater().inflate(R.layout.item_empty_box, null);
            // With itemBox passed as the root, inflate attaches the setting row to it and returns
            // itemBox, so view is the outer RelativeLayout that carries the tag and listener.
            view = mActivity.getLayoutInflater().inflate(R.layout.item_lis_setting, itemBox);
            ImageView icoLeft = (ImageView)view.findViewById(R.id.ico_left);
            TextView txtLeft = (TextView)view.findViewById(R.id.txt_setitem_left);
            icoLeft.setImageDrawable((Drawable)this.items.get(position).get("ico"));
            txtLeft.setText((String) this.items.get(position).get("txtLeft"));

            // The row position is stored as a boxed Integer, which onClick unboxes to choose the
            // action.
            view.setTag(position);
            view.setOnClickListener(this);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        int tag = (Integer)v.getTag();

        switch (tag){
            case 0://变更发展人
                BindDeveloperActivity.startForBinding(mActivity);
                break;
            case 1://启用微厅业务咨询员
            {
                Intent intent;
                // The userInfo map is read only for its "groupId" entry in the check below.
                Map<String, String> userInfo = QRGApplication.getSelf().getSharedInfo("userInfo");
                // The consultant screen opens only when the developer id is non-empty and groupId
                // is non-blank; otherwise an error page is shown that names the missing value.
                if (StringUtils.isEmpty(UserDataReader.developerId())
                        || StringUtils.isBlank(userInfo.get("groupId"))) {
                    String absentParam;

                    // A missing developer id is reported first: if both values are missing, the
                    // error page gets the DEVELOPER value, not GROUP.
                    if (StringUtils.isEmpty(UserDataReader.developerId())) {
                        absentParam = AbsentParameter.DEVELOPER.getValue();
                    } else {
                        absentParam = AbsentParameter.GROUP.getValue();
                    }
                    intent = new Intent(mActivity, ErrorPageActivity.class);
                    intent.putExtra("absentParam", absentParam);
                    intent.putExtra("title", "启用微厅业务咨询员");
                } else intent = new Intent(mActivity, ChangeHallContactInfoActivity.class);
                mActivity.startActivity(intent);
            }
                break;
            case 2://修改手势密码
                // Opens the gesture password screen in CHANGE mode.
                GesturePasswordActivity.start(mActivity, AppLockEntryType.CHANGE);
                break;
        }
    }
}
