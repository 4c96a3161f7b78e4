/*
 * Concrete pull-to-refresh container that pairs a ReverseViewHeader with a DefaultViewFooter, each
 * built from an inflater for this view's context. provideHeader runs during the superclass
 * constructor and uses only getContext().
 */
package com.unicom.zing.qrgo.widget.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

/**
 * 下拉刷新、上拉加载资讯翻转列表的控件
 * 
 */
public class ReversePullToRefreshView extends PullToRefreshView {

	public ReversePullToRefreshView(Context context) {
		super(context);
	}

	public ReversePullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected PullToRefreshViewPart provideHeader() {
		return new ReverseViewHeader(LayoutInflater.from(getContext()));
	}

	@Override
	protected PullToRefreshViewPart provideFooter() {
		return new DefaultViewFooter(LayoutInflater.from(getContext()));
	}

}
