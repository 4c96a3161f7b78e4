/*
 * Shows a list of menu labels as buttons in a pop-up list and reports taps by position. An
 * Activity supplies the inflater, and the label list is read on every count and bind, so changes
 * to it show on the next refresh. The click callback must be installed before rows are bound,
 * because each row checks for it only while being filled.
 */
package com.unicom.zing.qrgo.adapter.menus;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.unicom.zing.qrgo.R;

import java.util.List;

/**
 * PopUpMenusAdapter
 * use for 弹出菜单适配器
 */
public class PopUpMenusAdapter extends BaseAdapter {

    /**
     * 事件回调
     */
    public interface PopupMenusOnclickRecall {
        /**
         * Receives the zero-based index of the tapped label in the menu list.
         */
        public void onclick(int position);
    }

    /**
     * 上下文
     */
    private Activity mActivity;

    /**
     * 菜单列表
     */
    private List<String> mMenus;

    /**
     * 回调
     */
    private PopupMenusOnclickRecall mPopupMenusOnclickRecall;

    /**
     * 构造函数
     */
    public PopUpMenusAdapter(Activity activity, List<String> menus) {
        mActivity = activity;
        // The list is held by reference, not copied, so the caller's later edits change what the
        // adapter reports.
        mMenus = menus;
    }

    @Override
    public int getCount() {
        return mMenus.size();
    }

    @Override
    public Object getItem(int position) {
        return mMenus.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids are not stable across reordering.
        return position;
    }

    @Override
    public View getView(final int postion, View convertView, ViewGroup parent) {
        // 加载界面
        if (convertView == null) {
            // A new row is inflated only when no recycled view is offered; a recycled row keeps
            // its old text and listener until fillMenu overwrites them.
            convertView = mActivity.getLayoutInflater().inflate(
                    R.layout.item_pop_up_menu, null);
        }

        // 绑定按钮
        fillMenu(convertView, postion);

        return convertView;
    }

    /**
     * 绑定按钮
     */
    private void fillMenu(View convertView, final int position) {
        // 如果超出
        if (position >= mMenus.size()) {
            // A position past the end of the list hides the row instead of throwing.
            convertView.setVisibility(View.GONE);
        } else {
            // 获取控件
            Button button = (Button) convertView
                    .findViewById(R.id.menu_item);
            // Label text comes straight from the list entry at this position.
            button.setText(mMenus.get(position));

            // 添加回调点击事件
            if (mPopupMenusOnclickRecall != null) {
                // The listener is attached only if a callback exists now, so rows bound before
                // setPopupMenusOnclickRecall stay without a click action until they are bound
                // again.
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mPopupMenusOnclickRecall.onclick(position);
                    }
                });
            }
        }
    }

    /**
     * 安装事件回调
     */
    public void setPopupMenusOnclickRecall(PopupMenusOnclickRecall popupMenusOnclickRecall) {
        // Install this before the list is displayed so that every bound row gets a listener.
        mPopupMenusOnclickRecall = popupMenusOnclickRecall;
    }
}
