/*
 * Feeds a grid of menu entries that can be collapsed to a fixed count or expanded to all entries,
 * and supports drag reordering. The grid moves entries with reorderItems, blanks the dragged cell
 * with setHideItem and switches modes with adjustAdpaterDatas. Each refresh, including those two
 * setters, also saves the current menu order through MenuProcessorContext. A fresh view is built
 * for every position, so hidden state never carries over to another cell.
 */
package com.unicom.zing.qrgo.adapter.menus_adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.common.FinalBmpActivity;
import com.unicom.zing.qrgo.entities.workbench.Menu;
import com.unicom.zing.qrgo.util.workbench.menu.MenuProcessorContext;

import java.util.Collections;
import java.util.List;

/**
 * Works on the caller's list in place, so reordering here also changes the caller's data.
 */
public class DragAdapter extends BaseAdapter implements DragGridBaseAdapter {

    // 上下文
    private Context mContext;
    // 菜单项列表
    private List<Menu> list;
    // 隐藏菜单项
    private int mHidePosition = -1;
    // 是否展示全部
    private boolean mIsShowAll = false;
    // 展示菜单数
    private int mShowMenuCount;
    // 视图列表
    private SparseArray<View> mViews = new SparseArray<>();
    // 菜单项布局文件
    private final int mViewId = R.layout.item_menu_button;
    // 布局加载者
    private LayoutInflater mInflater;

    /**
     * @param context 上下文
     * @param list    菜单项列表
     */
    public DragAdapter(Context context, List<Menu> list) {
        this.mContext = context;
        this.list = list;
        // The inflater is taken from the given context, but getView later casts that same context
        // to FinalBmpActivity, so it must be one.
        mInflater = LayoutInflater.from(context);
        mViews = new SparseArray<>();
    }


    @Override
    public int getCount() {
        // When collapsed, the count is capped at mShowMenuCount: with 12 menus and a limit of 8 it
        // returns 8, with 5 menus it returns 5. The limit starts at 0, so nothing shows until
        // setShowMenuCount is called.
        return mIsShowAll ? list.size() : (list.size() >= mShowMenuCount ? mShowMenuCount : list.size());
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Ignores convertView and always inflates, which keeps a cell made invisible by the hide
        // position from being reused elsewhere.
        convertView = mInflater.inflate(mViewId, parent, false);
        ImageView iv = (ImageView) convertView.findViewById(R.id.btn_img_menu); // 菜单图标
        TextView tv = (TextView) convertView.findViewById(R.id.btn_hint);   // 菜单文字
        RelativeLayout menuArea = (RelativeLayout) convertView.findViewById(R.id.menu_area);    // 菜单项区域
        Menu menu = list.get(position);

        //显示文字和图片
        if (menu.getDrawableIcon() != null) {
            // A ready drawable is preferred; otherwise the icon value is loaded through the
            // activity's FinalBitmap.
            iv.setImageDrawable(menu.getDrawableIcon());
        } else {
            ((FinalBmpActivity) mContext).getFinalBitmap().display(iv, menu.getIcon());
        }
        tv.setText(menu.getName());
        tv.setTextColor(mContext.getResources().getColor(R.color.background));

        // 设置隐藏
        if (position == mHidePosition) {
            // Only the cell at mHidePosition is made invisible; -1 matches no cell.
            convertView.setVisibility(View.INVISIBLE);
        }


        return convertView;
    }


    /**
     * 列表项移动
     *
     * @param oldPosition 移除列表项位置
     * @param newPosition 加入列表项位置
     */
    @Override
    public void reorderItems(int oldPosition, int newPosition) {
        // Moves one entry to newPosition and shifts those between. For [A,B,C,D] from 1 to 3, the
        // swaps give [A,C,B,D] and then [A,C,D,B], and the final set puts B at index 3. Equal
        // positions change nothing.
        Menu temp = list.get(oldPosition);
        if (oldPosition < newPosition) {
            for (int i = oldPosition; i < newPosition; i++) {
                Collections.swap(list, i, i + 1);
            }
        } else if (oldPosition > newPosition) {
            for (int i = oldPosition; i > newPosition; i--) {
                Collections.swap(list, i, i - 1);
            }
        }
        // After the swaps, temp is already at newPosition, so this set leaves the list unchanged.
        list.set(newPosition, temp);
    }

    @Override
    public void setHideItem(int hidePosition) {
        mHidePosition = hidePosition;
        // Refreshing here also saves the menus, so every hide change during a drag writes the
        // current order.
        notifyDataSetChanged();
    }

    /**
     * 调整展示方式
     *
     * @param isAll 是否展示全部
     */
    @Override
    public void adjustAdpaterDatas(boolean isAll) {
        mIsShowAll = isAll;
        // Switching mode changes getCount and triggers a save through the overridden refresh.
        notifyDataSetChanged();
    }

    public void setShowMenuCount(int mShowMenuCount) {
        // Does not refresh, so a new limit shows only at the next notifyDataSetChanged.
        this.mShowMenuCount = mShowMenuCount;
    }

    @Override
    public void notifyDataSetChanged() {
        try {
            // The views are refreshed first, then the list is saved. Any exception is printed and
            // swallowed, so a failed save never interrupts the UI.
            super.notifyDataSetChanged();
            mViews.clear();
            MenuProcessorContext.saveMenus(QRGApplication.getSelf(), list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
