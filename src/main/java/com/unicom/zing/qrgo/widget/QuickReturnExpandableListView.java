/*
 * Computes, for an expandable list, the pixel offset of every row from the top of the whole list,
 * so a scroll position can be reported even though only the visible rows exist as views. Call
 * computeScrollY after the adapter is set. Call setQuickReturnView before it if that view is to be
 * counted. computeScrollY sizes mItemOffsetY through computeItemCount and then fills it.
 * getComputedScrollY reads the offset of the first visible row and subtracts that row's current
 * top.
 */
package com.unicom.zing.qrgo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class QuickReturnExpandableListView extends ExpandableListView
{
	/**
	 * Total height of all rows and their dividers, summed by the last computeScrollY.
	 */
	private int mHeight;
	private int mItemCount;
	private int [] mItemOffsetY;
	private View mQuickReturnView;
	private boolean scrollIsComputed = false ;
	
	public QuickReturnExpandableListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public QuickReturnExpandableListView(Context context)
	{
		super(context);
	}
	
	public int getListHeight(){
	    return mHeight;
	}
	
	private void computeItemCount(){
		mItemCount = 0;
		//记录列表项数量
		ExpandableListAdapter expandableAdapter =this.getExpandableListAdapter();
		// Counts every group and every child whether or not the group is expanded, so the array
		// has one slot per possible row.
		for(int i=0;i<expandableAdapter.getGroupCount();i++){
			mItemCount++;
			for(int j=0;j<expandableAdapter.getChildrenCount(i);j++){
				mItemCount++;
			}
		}
		//将返回顶部按钮添加至列表项
		if(mQuickReturnView!=null){
			mItemCount++;
		}
		
		mItemOffsetY = new int[mItemCount];
	}
	
	private void computeQuickReturnHeight(int i){
		int quickReturnHeight = 0;
        try
        {
        	measureView(mQuickReturnView);
            quickReturnHeight = mQuickReturnView.getMeasuredHeight();
        }
        catch (Exception ignore)
        {

        }

        // If measuring throws, the view counts as zero height, but its divider is still added.
        mItemOffsetY[i] = mHeight;
        mHeight += (getDividerHeight() + quickReturnHeight);
	}
	
	public void computeScrollY(){
        int nPos = 0;
        scrollIsComputed=true;
        mHeight = 0;
        
        //记录列表项数量
        computeItemCount();
        //计算返回顶部按钮高度
        if(mQuickReturnView!=null){
        	computeQuickReturnHeight(nPos++);
        }
        
        //没有分组时终止执行
        ExpandableListAdapter expandableAdapter =this.getExpandableListAdapter();
        if(expandableAdapter.getGroupCount()==0){
        	return;
        }
        
        // Only group 0 and the first child of each group are measured, so all groups share one
        // height and the children of a group share another. With a 60 px quick-return view, 40 px
        // groups, 30 px children and a 1 px divider, the offsets run 0, 61, 102, 133.
        View groupView = expandableAdapter.getGroupView(0,this.isGroupExpanded(0),null,this);
        measureView(groupView);
		for(int i=0;i<expandableAdapter.getGroupCount();i++){
			mItemOffsetY[nPos++] = mHeight;
			mHeight += (groupView.getMeasuredHeight() + getDividerHeight());
			
			View childView = expandableAdapter.getChildView(i,0,true,null,this);
			measureView(childView);
			
			for(int j=0;j<expandableAdapter.getChildrenCount(i);j++){
				mItemOffsetY[nPos++] = mHeight;
				mHeight += (childView.getMeasuredHeight() + getDividerHeight());
			}
		}
	}
	
	private void measureView(View view){
		view.measure(
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}
	
	public boolean scrollYIsComputed(){
	    return scrollIsComputed ;
	}
	
	public int getComputedScrollY(){
		int pos = this.getFirstVisiblePosition();
		View view = this.getChildAt(0);
		int nItemY = view.getTop();
		
		// The scroll is the row's offset in the full list minus its current top: a row at 102
		// whose top is -20 gives 122.
		int nScrollY = mItemOffsetY[pos] - nItemY;
		
		return nScrollY;
	}
	
	public void setQuickReturnView(View view){
		this.mQuickReturnView=view;
	}
}
