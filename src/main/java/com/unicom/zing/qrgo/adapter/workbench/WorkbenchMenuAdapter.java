/*
 * Backs the workbench menu grid and supports dragging. A drag controller reads getDragImage to get
 * a snapshot of a cell, sets the invisible and drag positions, and calls dragFinish to save the
 * reordered menus. Each visible cell shows the menu icon and name, and a tap starts that menu's
 * processor. The menu list is replaced wholesale through notifyMenuListChanged. Cells are four per
 * row, each 90dp high, and getTotalHeight uses those sizes.
 */
package com.unicom.zing.qrgo.adapter.workbench;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.common.FinalBmpActivity;
import com.unicom.zing.qrgo.adapter.decorate.DragableAdapter;
import com.unicom.zing.qrgo.entities.workbench.Menu;
import com.unicom.zing.qrgo.util.ActivityUtil;
import com.unicom.zing.qrgo.util.Util;
import com.unicom.zing.qrgo.util.workbench.menu.MenuProcessorContext;

import java.util.ArrayList;
import java.util.List;

/**
 * WorkbenchMenuAdapter
 * 工作台菜单适配器
 */
public class WorkbenchMenuAdapter extends DragableAdapter {
    private FinalBmpActivity mMenusActivity;


    /**
     * Starts empty, so the grid shows nothing until notifyMenuListChanged or setmMenus supplies a
     * list.
     */
    private List<Menu> mMenus = new ArrayList<Menu>();
    /**
     * The cell at this index keeps its space but hides its content; -1 hides none.
     */
    protected int mInvisiblePosition = -1;
    protected int mDragPosition = -1;
    /**
     * Used only when a new cell is inflated; recycled cells keep the layout they were built with.
     */
    private Integer adapterLayoutId = R.layout.item_menu_button;

    private boolean isDragging = false;

    private QRGApplication application;

    public WorkbenchMenuAdapter(FinalBmpActivity menusActivity) {
        this.mMenusActivity = menusActivity;
        // The application object is kept for saving menus when a drag ends.
        application = (QRGApplication) menusActivity.getApplication();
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
        // Uses the menu's own id, so the id follows an entry when the list is reordered.
        return mMenus.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater mLayoutInflater = mMenusActivity.getLayoutInflater();
            //---------增加空白区域
            RelativeLayout mEmptyLayout = (RelativeLayout) mLayoutInflater.inflate(R.layout.item_empty_box, null);
            // With a root given, inflate attaches the menu layout to the empty box and returns
            // that box, so the recycled view is the wrapper holding menu_area.
            convertView = mLayoutInflater.inflate(adapterLayoutId, mEmptyLayout);
        }

        final Menu menu = (Menu) getItem(position);
        ImageView iv = (ImageView) convertView.findViewById(R.id.btn_img_menu);
        TextView tv = (TextView) convertView.findViewById(R.id.btn_hint);
        RelativeLayout menuArea = (RelativeLayout) convertView.findViewById(R.id.menu_area);

        // 当前位置不显示
        if (position == mInvisiblePosition) {
            // Visibility is set in both branches because a recycled cell may still carry the state
            // of another position.
            menuArea.setVisibility(View.INVISIBLE);
        } else {
            menuArea.setVisibility(View.VISIBLE);
            //显示文字和图片
            if (menu.getDrawableIcon() != null) {
                iv.setImageDrawable(menu.getDrawableIcon());
            } else {
                // Falls back to loading the icon value asynchronously when no drawable is present.
                mMenusActivity.getFinalBitmap().display(iv, menu.getIcon());
            }
            tv.setText(menu.getName());
            tv.setTextColor(mMenusActivity.getResources().getColor(R.color.background));

            menuArea.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    try {
                        // A processor that throws shows the exception message as a tip instead of
                        // crashing the click.
                        menu.getMenuProcessor().start();
                    } catch (Exception ex) {
                        ActivityUtil.showTip(ex.getMessage());
                    }
                }
            });
            //加上位置的索引
            convertView.setTag(position);
        }
        return convertView;
    }

    /**
     * notifyMenuListChanged
     * 替换菜单列表并刷新
     */
    public void notifyMenuListChanged(List<Menu> menus) {
        // Takes the caller's list by reference and redraws at once.
        mMenus = menus;
        notifyDataSetChanged();
    }

    public int getTotalHeight() {
        //每行4个菜单，计算行数
        int rowCount = (getCount() - 1) / 4 + 1;
        // The 90dp row height is converted to pixels for the current screen density.
        int buttonHeight = Util.dp2px(mMenusActivity, 90.0F);
        return rowCount * buttonHeight;
    }

    /**
     * 设置布局样式
     * @param adapterLayoutId
     */
    public void setAdapterLayoutId(Integer adapterLayoutId) {
        this.adapterLayoutId = adapterLayoutId;
    }

    @Override
    public void setInvisiblePosition(int mInvisiblePosition) {
        // Does not refresh; the caller must redraw for the change to show.
        this.mInvisiblePosition = mInvisiblePosition;
    }

    @Override
    public void setDragPosition(int mDragPosition) {
        this.mDragPosition = mDragPosition;
    }

    @Override
    public Object getAllData() {
        return mMenus;
    }

    /**
     * 1.打开绘图缓存 调用setDrawingCacheEnabled(true); 2.获取缓存中的bitmap
     * getDrawingCache(); 3.用这个bitmap来创建一个新的bitmap
     * createBitmap(bitmap); 4. 销毁绘图缓存 调用destroyDrawingCache();
     *
     * @param convertView
     * @param position
     * @return <p/>
     */
    @Override
    public Bitmap getDragImage(View convertView, int position) {
        // 第一步，获取缓存下的Bitmap
        RelativeLayout menuArea = (RelativeLayout) convertView
                .findViewById(R.id.menu_area);
        // The drawing cache is turned on only to copy it; createBitmap makes an independent copy,
        // so destroying the cache right after does not affect the returned image.
        menuArea.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(menuArea.getDrawingCache());
        menuArea.destroyDrawingCache();

        // Taking the snapshot marks the start of a drag.
        isDragging = true;
        return bitmap;
    }

    @Override
    public void dragFinish() {
        isDragging = false;
        // The menu order is saved only when a drag ends, not on each intermediate move.
        MenuProcessorContext.saveMenus(application, mMenus);
    }

    public List<Menu> getmMenus() {
        return mMenus;
    }

    public void setmMenus(List<Menu> mMenus) {
        this.mMenus = mMenus;
    }

    public int getmInvisiblePosition() {
        return mInvisiblePosition;
    }

    public int getmDragPosition() {
        return mDragPosition;
    }

    public boolean isDragging() {
        return isDragging;
    }

    public void setDragging(boolean isDragging) {
        this.isDragging = isDragging;
    }

    public FinalBmpActivity getmMenusActivity() {
        return mMenusActivity;
    }

    public void setmMenusActivity(FinalBmpActivity mMenusActivity) {
        this.mMenusActivity = mMenusActivity;
    }
}
