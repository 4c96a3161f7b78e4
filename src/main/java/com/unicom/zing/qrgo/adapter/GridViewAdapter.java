/*
 * Backs a grid of decoration banners. getView fills every cell from its Banner and makes the cell
 * at hidePosition invisible. hideView, swapView and showHideView set or clear hidePosition and
 * redraw, so one cell can stay blank while its banner is being moved. The banner list is the
 * caller's own list, so removeView and swapView change it in place.
 */
package com.unicom.zing.qrgo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.entities.decorate.Banner;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.apache.commons.lang3.StringUtils;

public class GridViewAdapter extends BaseAdapter {

    private List<Banner> mBanners;
    /**
     * -1 matches no position, so every cell is visible.
     */
    private int hidePosition = -1;
    private int mViewId = R.layout.item_decorate_banner_simple;
    private Context context = QRGApplication.getContext();

    public GridViewAdapter(List<Banner> mBanners) {
        this.mBanners = mBanners;
    }

    @Override
    public int getCount() {
        return mBanners.size();
    }

    @Override
    public Banner getItem(int position) {
        return mBanners.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Both newly inflated and recycled views are filled for the current position.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(QRGApplication.getContext());
            view = layoutInflater.inflate(mViewId, null);
        } else {
            view = convertView;
        }
        fillView(view, position);
        // The view at hidePosition is made invisible; all others are visible.
        if (position != hidePosition) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    private void fillView(View view, int position) {
        Banner banner = getItem(position);
        ImageView bannerImg = (ImageView) view.findViewById(R.id.banner_img);
        TextView btnOperation = (TextView) view.findViewById(R.id.btn_operation);
        FrameLayout shadow = (FrameLayout) view.findViewById(R.id.shadow_layer);
        if (!StringUtils.isBlank(banner.getImgSrc())) {
            FinalBitmap finalBitmap = FinalBitmap.create(QRGApplication.getContext());
            finalBitmap.display(bannerImg, banner.getImgSrc());
        }

        // A hide flag of "1" marks the banner as hidden: the button offers to show it on the light
        // background, and the shadow layer covers the image. Any other value offers to hide it on
        // the dark background, with no shadow.
        if ("1".equals(banner.getHideFlag())) {
            btnOperation.setText("显示");
            btnOperation.setBackgroundResource(R.drawable.btn_decorate_operation_light);
            shadow.setVisibility(View.VISIBLE);
        } else {
            btnOperation.setText("隐藏");
            btnOperation.setBackgroundResource(R.drawable.btn_decorate_operation_dark);
            shadow.setVisibility(View.INVISIBLE);
        }
    }


    public void hideView(int pos) {
        hidePosition = pos;
        notifyDataSetChanged();
    }

    //显示隐藏item
    public void showHideView() {
        hidePosition = -1;
        notifyDataSetChanged();
    }

    //移除Item
    public void removeView(int pos) {
        mBanners.remove(pos);
        notifyDataSetChanged();
    }

    //插入Item
    public void swapView(int draggedPos, int destPos) {
        // Moving forward inserts a copy after the target and then removes the original, so the
        // item lands at destPos. For example, for [A,B,C,D] moving 0 to 2 gives [A,B,C,A,D] and
        // then [B,C,A,D]. Moving back inserts first and removes at draggedPos + 1, because the
        // original has shifted one place right.
        if (draggedPos < destPos) {
            mBanners.add(destPos + 1, getItem(draggedPos));
            mBanners.remove(draggedPos);
        } else if (draggedPos > destPos) {
            mBanners.add(destPos, getItem(draggedPos));
            mBanners.remove(draggedPos + 1);
        }
        // The moved banner stays invisible in its new slot. When both positions are equal, only
        // hidePosition changes.
        hidePosition = destPos;
        notifyDataSetChanged();
    }
}
