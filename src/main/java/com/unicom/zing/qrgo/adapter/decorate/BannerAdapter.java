/*
 * Shows banners in a list that can be reordered by dragging, and lets each banner be hidden or
 * shown. The drag code marks positions through setInvisiblePosition and setDragPosition. It gets a
 * snapshot bitmap from getDragImage and calls dragFinish when the drag ends. Tapping a banner's
 * operation button flips its hide flag, re-sorts the list so shown banners come before hidden
 * ones, and redraws. Subclasses pick the row layout through setViewId.
 */
package com.unicom.zing.qrgo.adapter.decorate;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.entities.decorate.Banner;
import com.unicom.zing.qrgo.util.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.apache.commons.lang3.StringUtils;

public class BannerAdapter extends DragableAdapter {
    /**
     * Hide-flag values as stored on Banner: "0" shown, "1" hidden.
     */
    private static final String STATE_DISPLAY = "0";
    private static final String STATE_HIDE = "1";
    /**
     * The row layout resource; it has to be set before the first getView, or inflate gets an id of
     * 0.
     */
    protected int mViewId;
    private List<Banner> mBanners = new ArrayList<>();
    /**
     * -1 means no position is blanked out; positions start at 0.
     */
    protected int mInvisiblePosition = -1;
    protected int mDragPosition = -1;

    public BannerAdapter(List<Banner> banners) {
        mBanners = banners;
    }

    @Override
    public int getCount() {
        return mBanners.size();
    }

    @Override
    public Object getItem(int position) {
        return mBanners.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 子类通过设置viewId即可使用不同的item布局.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated without a parent, so layout parameters from the root of the row
            // layout are not applied.
            LayoutInflater layoutInflater = LayoutInflater.from(QRGApplication.getContext());
            convertView = layoutInflater.inflate(mViewId, null);
        }
        // Every call rebinds fully, because a recycled row may still hold another banner's state
        // and listener.
        fillView(convertView, position);
        return convertView;
    }

    private void fillView(View convertView, final int position) {

        final Banner banner = (Banner) getItem(position);
        View layout_item = convertView.findViewById(R.id.layout_banner_item);
        final TextView btn_operation = (TextView) convertView.findViewById(R.id.btn_operation);
        View banner_area = convertView.findViewById(R.id.banner_area);
        ImageView banner_img = (ImageView) convertView.findViewById(R.id.banner_img);
        FrameLayout shadow_layer = (FrameLayout) convertView.findViewById(R.id.shadow_layer);
        layout_item.setBackgroundColor(0x00FFFFFF);// 设置item背景为透明
        // INVISIBLE rather than GONE keeps the row's height, leaving an empty slot where the
        // dragged banner will land.
        if (position == mInvisiblePosition) {
            btn_operation.setVisibility(View.INVISIBLE);
            banner_area.setVisibility(View.INVISIBLE);
        } else {
            btn_operation.setVisibility(View.VISIBLE);
            banner_area.setVisibility(View.VISIBLE);
            // 显示图片
            if(! StringUtils.isBlank(banner.getImgSrc())) {
                // A FinalBitmap instance is created for each bound row, and the image URL is the
                // configured prefix plus the banner's relative path.
                FinalBitmap finalBitmap = FinalBitmap.create(QRGApplication.getContext());
                finalBitmap.display(banner_img, Config.getStr("imageUrlPrefix") + banner.getImgSrc());
            }
            // 相应状态的设置改变按钮以及阴影的文本及背景,以及灰色阴影的显示
            if (STATE_HIDE.equals(banner.getHideFlag())) {
                btn_operation.setText("显示");
                btn_operation.setBackgroundResource(R.drawable.btn_decorate_operation_light);
                shadow_layer.setVisibility(View.VISIBLE);
            } else {
                btn_operation.setText("隐藏");
                btn_operation.setBackgroundResource(R.drawable.btn_decorate_operation_dark);
                shadow_layer.setVisibility(View.INVISIBLE);
            }
            // 点击时改变状态记录并重新排序
            btn_operation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 改变状态记录
                    banner.setHideFlag(changeState(banner));
                    // 更换位置
                    sortData();
                    // 更新界面
                    notifyDataSetChanged();
                }
            });
            // 拖动起始位置隐藏按钮与阴影层
            if (position == mDragPosition) {
                btn_operation.setVisibility(View.INVISIBLE);
                shadow_layer.setVisibility(View.INVISIBLE);
            }
        }
    }

    public List<Banner> getBanners() {
        return mBanners;
    }

    public void setBanners(List<Banner> banners) {
        this.mBanners = banners;
    }

    public int getViewId() {
        return mViewId;
    }

    public void setViewId(int viewId) {
        this.mViewId = viewId;
    }

    public int getInvisiblePosition() {
        return mInvisiblePosition;
    }

    @Override
    public void setInvisiblePosition(int invisiblePosition) {
        this.mInvisiblePosition = invisiblePosition;
    }

    public int getDragPosition() {
        return mDragPosition;
    }

    @Override
    public void setDragPosition(int dragPosition) {
        this.mDragPosition = dragPosition;
    }

    @Override
    public List<Banner> getAllData() {
        return mBanners;
    }

    @Override
    public Bitmap getDragImage(View view, int dragPosition) {
        ImageView banner_img = (ImageView) view.findViewById(R.id.banner_img);
        banner_img.setDrawingCacheEnabled(true);
        Bitmap dragBitmap = Bitmap.createBitmap(banner_img.getDrawingCache());
        banner_img.destroyDrawingCache();
        return dragBitmap;
    }

    @Override
    public void dragFinish() {
        // 排序
        sortData();
    }

    /**
     * Collections.sort is stable, so banners keep their relative order inside each group. For
     * example, flags A "1", B "0", C blank sort to B, C, A, because blank counts as 0.
     */
    public void sortData() {
        // 排序,显示的在上面,隐藏的在下面
        Collections.sort(mBanners, new Comparator<Banner>() {
            @Override
            public int compare(Banner lhs, Banner rhs) {
                // 当作数字大小处理
                int rValue = Integer.parseInt(StringUtils.defaultIfBlank(rhs.getHideFlag(), "0"));
                int lValue = Integer.parseInt(StringUtils.defaultIfBlank(lhs.getHideFlag(), "0"));
                // 1(隐藏)比0(显示)效果为大于; 0(显示)比1(隐藏)效果为小于;相同则不进行排序
                return lValue - rValue;
            }
        });
    }

    /**
     * Only "1" maps to shown; any other value, including null, maps to hidden.
     */
    private String changeState(Banner preBanner) {
        return STATE_HIDE.equals(preBanner.getHideFlag()) ? STATE_DISPLAY : STATE_HIDE;
    }
}
