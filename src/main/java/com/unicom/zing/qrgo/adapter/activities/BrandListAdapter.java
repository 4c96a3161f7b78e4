/*
 * Shows a list of brands, each from a map with "NAME" and "CODE" entries, and marks the brand
 * whose code matches the current brand code. A null data list counts as empty. getView reuses row
 * views through a ViewHolder kept in the view's tag, and the getters and setters let callers swap
 * the activity, the data or the selection.
 */
package com.unicom.zing.qrgo.adapter.activities;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 品牌列表适配器
 */
public class BrandListAdapter extends BaseAdapter {
	private Activity mActivity;
	private List<Map> mDataList = new ArrayList<Map>();
	/**
	 * Code of the selected brand; the row with the same "CODE" shows the chosen marker.
	 */
	private String mCurrentBrandCode;

	public BrandListAdapter(Activity activity, List<Map> dataList) {
		this.mActivity = activity;
		this.mDataList = dataList;
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Map getItem(int position) {

		// Returns null for an empty list; any other position goes straight to the list.
		return getCount() == 0 ? null : mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		BrandListAdapter.ViewHolder holder;
		if (convertView == null) {
			// Passing false keeps the row unattached, so the ListView adds it itself while parent
			// still supplies its layout params.
			view = mActivity.getLayoutInflater().inflate(R.layout.item_term_brand, parent, false);
			holder = new BrandListAdapter.ViewHolder();
			holder.brandName = (TextView) view.findViewById(R.id.brand_name);
			holder.brandChose = view.findViewById(R.id.brand_chose);
			view.setTag(holder);
		} else {
			holder = (BrandListAdapter.ViewHolder) view.getTag();
		}
		Map tempMap = getItem(position);
		holder.brandName.setText((String) tempMap.get("NAME"));
		// StringUtils.equals is null-safe and treats two nulls as equal, so a row with no CODE is
		// marked while no brand is selected.
		holder.brandChose.setVisibility(StringUtils.equals((String) tempMap.get("CODE"), mCurrentBrandCode) ? View.VISIBLE
		                                : View.INVISIBLE);
		return view;
	}

	private class ViewHolder {
		public TextView brandName;
		public View brandChose;
	}

	public Activity getActivity() {
		return mActivity;
	}

	public void setActivity(Activity activity) {
		this.mActivity = activity;
	}

	public List<Map> getDataList() {
		return mDataList;
	}

	public void setDataList(List<Map> dataList) {
		this.mDataList = dataList;
	}

	public String getCurrentBrandCode() {
		return mCurrentBrandCode;
	}

	/**
	 * Changes only the stored code; rows already on screen keep their marker until getView binds
	 * them again.
	 */
	public void setCurrentBrandCode(String currentBrandCode) {
		this.mCurrentBrandCode = currentBrandCode;
	}
}
