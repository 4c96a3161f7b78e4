/*
 * Header part that inflates a hint image, an arrow and a progress bar, then measures itself to
 * learn its height. It starts hidden, with a top margin of minus that height. A valid rate of 1
 * makes the full height the release threshold and keeps the whole header visible while refreshing.
 * Damping 0.1 lets over-pull beyond that threshold move only a tenth as far. The state hooks swap
 * the hint image and switch between arrow and progress bar.
 */
package com.unicom.zing.qrgo.widget.pullToRefresh;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.util.Util;

/**
 * 简单下拉刷新效果
 * 
 */
public class ReverseViewHeader extends PullToRefreshViewPart {
	private LinearLayout.LayoutParams mLayoutParams;
	private View mHeader;
	private ImageView mLoadingHint;
	private View mHeaderRefreshBar;
	private View mHeaderArrow;
	private int mHeaderHeight;

	private LayoutInflater mParentInflater;

	public ReverseViewHeader(LayoutInflater parentInflater) {
		super();
		mParentInflater = parentInflater;
	}

	@Override
	public double getValidPartRate() {
		// Valid height equals the full header height.
		return 1;
	}

	@Override
	public double getDampingRate() {
		return 0.1;
	}

	@Override
	public View initPart() {
		// Inflated without a root, so the view has no layout params and measureView falls back to
		// its full-width wrap-content default.
		mHeader = mParentInflater.inflate(R.layout.item_header_loadmore, null);
		mLoadingHint = (ImageView) mHeader.findViewById(R.id.img_pull_hint);
		mHeaderArrow = mHeader.findViewById(R.id.img_pull_arrow);
		mHeaderRefreshBar = mHeader.findViewById(R.id.progress_bar);
		measureView(mHeader);
		// The height must be known here, because the host reads getTotalHeight for every margin it
		// sets.
		mHeaderHeight = mHeader.getMeasuredHeight();
		mLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight);
		// A negative margin equal to the height places the header just above the container's top
		// edge.
		mLayoutParams.topMargin = -mHeaderHeight;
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
		mLoadingHint.setImageDrawable(mHeader.getResources().getDrawable(
				R.drawable.pull_down_load_more));
		mHeaderArrow.setVisibility(View.VISIBLE);
		mHeaderRefreshBar.setVisibility(View.GONE);
		// The rotation arguments are the reverse of onReady's, turning the arrow back when the
		// pull drops below the threshold.
		Util.rotateAnim(180, 0, 200L, mHeaderArrow);
	}

	@Override
	public void onReady() {
		mLoadingHint.setImageDrawable(mHeader.getResources().getDrawable(
				R.drawable.release_up_to_load));
		mHeaderArrow.setVisibility(View.VISIBLE);
		mHeaderRefreshBar.setVisibility(View.GONE);
		Util.rotateAnim(0, 180, 200L, mHeaderArrow);
	}

	@Override
	public void onDoing() {
		mLoadingHint.setImageDrawable(mHeader.getResources().getDrawable(
				R.drawable.hint_loading));
		mHeaderArrow.clearAnimation();
		mHeaderArrow.setVisibility(View.GONE);
		// While refreshing, the progress bar takes the arrow's place.
		mHeaderRefreshBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDone() {
		// Only the arrow animation is reset; the hint image and visibilities stay as the last hook
		// left them.
		mHeaderArrow.clearAnimation();
	}

}
