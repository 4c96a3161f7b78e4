/*
 * Orange-dot banner carousel. Its fillBanners rebuilds one full-size image view and one dimmed
 * orange dot for each visible banner. Each image loads from the configured imageUrlPrefix plus the
 * banner's imgSrc. The carousel uses the frg_banner_display_simple layout and opens
 * BannerSimpleActivity for editing.
 */
package com.unicom.zing.qrgo.fragments.decorate;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.decorate.banner.BannerActivity;
import com.unicom.zing.qrgo.activities.decorate.banner.BannerSimpleActivity;
import com.unicom.zing.qrgo.entities.decorate.Banner;
import com.unicom.zing.qrgo.util.Config;

public class HomepageBannerSimpleFragment extends HomepageBannerFragment {
    // 重载填入Banner View的方法
    @Override
    public void fillBanners() {
        // Everything is cleared first, so repeated setBanners calls replace views instead of
        // appending duplicates.
        clearAllViews();
        // 设置新的Banner View
        if (mBannersAdapter != null) {
            for (Banner banner : mDisplayBanners) {
                // 建立Banner View
                ImageView bannerImageView = new ImageView(getActivity());
                bannerImageView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                ));
                mFinalBitmap.display(bannerImageView, Config.getStr("imageUrlPrefix") + banner.getImgSrc());
                // The tag stores the same full URL that was requested for the image.
                bannerImageView.setTag(Config.getStr("imageUrlPrefix") + banner.getImgSrc());
                // 添加View到Viewpager中
                mBannersView.add(bannerImageView);

                // 创建对应的dot View
                ImageView dotView = new ImageView(getActivity());
                dotView.setImageDrawable(getResources().getDrawable(R.drawable.img_dot_orange));
                dotView.setPadding(4, 0, 4, 0);
                dotView.setAlpha(0.5f);
                // 添加dot View到列表中
                mDotsView.add(dotView);
                // 添加dot View到小圆点区域中
                mDotsArea.addView(dotView);
            }
            // A single notify after the loop makes the pager pick up every new view at once.
            mBannersAdapter.notifyDataSetChanged();

            // 若有Banner View则显示，否则隐藏Viewpager
            if (mDisplayBanners.size() > 0) {
                // When there are banners, the first dot is lit to match the starting page, whose
                // index is a multiple of the banner count.
                mDotsView.get(0).setAlpha(1.0f);
                mBannersViewPager.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the pager's layout space when there is nothing to show.
                mBannersViewPager.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.frg_banner_display_simple;
    }

    @Override
    public Class<? extends BannerActivity> getBannerEditorClass() {
        return BannerSimpleActivity.class;
    }
}
