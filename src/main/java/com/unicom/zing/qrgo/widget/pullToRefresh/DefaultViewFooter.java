/*
 * Supplies the load-more footer for the pull-to-refresh widget. initPart inflates the layout,
 * measures it, and caches its height and layout params. The state callbacks then swap the hint
 * image and toggle the arrow and loading bar. initPart must run before any other callback because
 * it sets every view field they use.
 */
package com.unicom.zing.qrgo.widget.pullToRefresh;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.util.Util;

public class DefaultViewFooter extends PullToRefreshViewPart {

    private LayoutInflater mParentInflater; //用来生成底部View
    private LinearLayout.LayoutParams mLayoutParams;
    private View mFooter;
    private ImageView mFooterLoadingHint;
    private View mFooterArrow;
    private View mFooterLoadingBar;

    private int mFooterHeight;

    public DefaultViewFooter(LayoutInflater layoutInflater) {
        this.mParentInflater = layoutInflater;
    }

    /**
     * These are fixed values for the part contract: the footer returns 1 and 0.1, where the header
     * returns 0.4 and 0.3.
     */
    @Override
    public double getValidPartRate() {
        return 1;
    }

    @Override
    public double getDampingRate() {
        return 0.1;
    }

    /**
     * 加载底部布局
     * @return
     */
    @Override
    public View initPart() {
        mFooter = mParentInflater.inflate(R.layout.item_foot_getmore, null);
        mFooterLoadingHint = (ImageView) mFooter.findViewById(R.id.img_pull_up_hint);
        mFooterArrow = mFooter.findViewById(R.id.pull_up_arrow);
        mFooterLoadingBar = mFooter.findViewById(R.id.pull_load_bar);

        // Measuring before the view is attached gives the height used for both the layout params
        // and getTotalHeight.
        measureView(mFooter);

        mFooterHeight = mFooter.getMeasuredHeight();

        // The footer is full width with a height fixed to its measurement. Unlike the header, it
        // gets no negative margin, so its params do not hide it.
        mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mFooterHeight);

        return mFooter;
    }

    @Override
    public ViewGroup.LayoutParams getTotalLayoutParams() {
        return mLayoutParams;
    }

    @Override
    public int getTotalHeight() {
        return mFooterHeight;
    }

    @Override
    public void onStarting() {

        mFooterLoadingHint.setImageDrawable(mFooter.getResources().getDrawable(R.drawable.pull_up_load_more));
        mFooterArrow.setVisibility(View.VISIBLE);
        mFooterLoadingBar.setVisibility(View.GONE);
        // rotateAnim gets 180 and 0 here but 0 and 180 in onReady, so the two states turn the
        // arrow in opposite directions.
        Util.rotateAnim(180, 0, 200L, mFooterArrow);
    }

    @Override
    public void onReady() {

        mFooterLoadingHint.setImageDrawable(mFooter.getResources().getDrawable(R.drawable.release_up_to_load));
        mFooterArrow.setVisibility(View.VISIBLE);
        mFooterLoadingBar.setVisibility(View.GONE);
        Util.rotateAnim(0, 180, 200L, mFooterArrow);
    }

    @Override
    public void onDoing() {

        mFooterLoadingHint.setImageDrawable(mFooter.getResources().getDrawable(R.drawable.up_loading));
        // The arrow's animation is cleared before the arrow is hidden, so no rotation is left
        // running on it while the loading bar takes its place.
        mFooterArrow.clearAnimation();
        mFooterArrow.setVisibility(View.GONE);
        mFooterLoadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDone() {

        // Only the arrow animation is reset. The hint image and visibilities stay as onDoing left
        // them until the next onStarting.
        mFooterArrow.clearAnimation();
    }
}
