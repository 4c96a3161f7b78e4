/*
 * Supplies the pull-down header for the pull-to-refresh widget and is built the same way as the
 * footer. initPart inflates and measures the layout and places it above the visible area with a
 * negative top margin. The state callbacks then swap the text image and toggle the arrow and
 * refresh bar. Every callback uses views set in initPart, so initPart must run first; rotateAnim
 * is given 300L here where the footer passes 200L.
 */
package com.unicom.zing.qrgo.widget.pullToRefresh;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.util.Util;

/**
 * 默认的下拉刷新头部
 */
public class DefaultViewHeader extends PullToRefreshViewPart{

    private LayoutInflater mParentInflater;
    private LinearLayout.LayoutParams mLayoutParams;
    private View mHeader;
    private ImageView mHeaderTextImage;
    private View mHeaderArrow;
    private View mHeaderRefreshBar;

    private Animation mRotateToNormal;
    private Animation mRotateToReverse;

    private int mHeaderHeight; //头部的测量高度

    public DefaultViewHeader(LayoutInflater parentInflater) {
        this.mParentInflater = parentInflater;
    }

    /**
     * These are fixed values for the part contract; compare 1 and 0.1 in the footer.
     */
    @Override
    public double getValidPartRate() {
        return 0.4;
    }

    @Override
    public double getDampingRate() {
        return 0.3;
    }

    /**
     * 初始化方法
     * @return
     */
    @Override
    public View initPart() {
        mHeader = mParentInflater.inflate(R.layout.item_new_pulldown_head, null);
        mHeaderTextImage = (ImageView) mHeader.findViewById(R.id.img_text_pulling);
        mHeaderArrow = mHeader.findViewById(R.id.img_pull_arrow);
        mHeaderRefreshBar = mHeader.findViewById(R.id.pull_refresh_bar);

        // The measured height drives the layout params, the hiding margin and getTotalHeight.
        measureView(mHeader);

        mHeaderHeight = mHeader.getMeasuredHeight();

        mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight);

        // 初始时将头部隐藏在上方
        mLayoutParams.topMargin = - mHeaderHeight;

        mRotateToNormal = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateToNormal.setDuration(200);
        mRotateToNormal.setFillAfter(true);

        mRotateToReverse = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateToReverse.setDuration(200);
        mRotateToReverse.setFillAfter(true);

        return mHeader;
    }

    @Override
    public ViewGroup.LayoutParams getTotalLayoutParams() {
        return mLayoutParams;
    }

    @Override
    public int getTotalHeight() {
        return mHeaderHeight;
    }

    @Override
    public void onStarting() {

        // This restores the pulling text and passes 180 and 0 to rotateAnim, the opposite pair to
        // onReady.
        mHeaderTextImage.setImageDrawable(mHeader.getResources().getDrawable(R.drawable.img_text_pulling));
        mHeaderArrow.setVisibility(View.VISIBLE);
        mHeaderRefreshBar.setVisibility(View.GONE);
        Util.rotateAnim(180, 0, 300L, mHeaderArrow);
    }

    @Override
    public void onReady() {

        // The release text appears together with the 0-to-180 arrow turn.
        mHeaderTextImage.setImageDrawable(mHeader.getResources().getDrawable(R.drawable.img_text_release));
        mHeaderArrow.setVisibility(View.VISIBLE);
        mHeaderRefreshBar.setVisibility(View.GONE);
        Util.rotateAnim(0, 180, 300L, mHeaderArrow);
    }

    @Override
    public void onDoing() {

        mHeaderTextImage.setImageDrawable(mHeader.getResources().getDrawable(R.drawable.img_text_refresh));
        // The rotation is cleared before the arrow is hidden, so no animation keeps running on the
        // hidden view while the refresh bar shows.
        mHeaderArrow.clearAnimation();
        mHeaderArrow.setVisibility(View.GONE);
        //显示刷新指示图标
        mHeaderRefreshBar.setVisibility(View.VISIBLE);


    }

    /**
     * The refresh bar and text image stay as onDoing set them until another state callback changes
     * them.
     */
    @Override
    public void onDone() {

        //刷新完成后清除箭头动画
        mHeaderArrow.clearAnimation();
    }
}
