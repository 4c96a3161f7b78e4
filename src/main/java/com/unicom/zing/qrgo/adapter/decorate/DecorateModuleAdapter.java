/*
 * Lists decoration modules by name, showing a marker on each module flagged as modified. Rows are
 * reused through a private holder that keeps the two text views. notifyDataSetChanged(List) swaps
 * in a new list and redraws.
 */
package com.unicom.zing.qrgo.adapter.decorate;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.entities.decorate.DecorateModule;

import java.util.List;

public class DecorateModuleAdapter extends BaseAdapter {

	private List<DecorateModule> decModuleList;

	private Activity activity;

	public DecorateModuleAdapter(Activity activity,
			List<DecorateModule> decModuleList) {

		this.activity = activity;
		this.decModuleList = decModuleList;
	}

	@Override
	public int getCount() {
		return decModuleList.size();
	}

	@Override
	public Object getItem(int position) {
		return decModuleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder viewHoder;

		// A new row is inflated and its views found once; later calls read them back from the tag.
		if (convertView == null) {
			view = activity.getLayoutInflater().inflate(
					R.layout.item_decorate_module, null, false);
			viewHoder = new ViewHolder();
			viewHoder.moduleName = (TextView) view.findViewById(R.id.text_module_name);
			viewHoder.hasModified = (TextView) view.findViewById(R.id.text_has_modified);
			
			view.setTag(viewHoder);
		}else{
			viewHoder = (ViewHolder) view.getTag();
		}
		
		DecorateModule decorateModule = (DecorateModule) getItem(position);
		viewHoder.moduleName.setText(decorateModule.getModuleName());
		// The marker uses GONE rather than INVISIBLE, so an unmodified row takes no space for it,
		// and a recycled row never keeps the previous module's marker.
		if(decorateModule.getHasModified()){
			viewHoder.hasModified.setVisibility(View.VISIBLE);
		}else{
			viewHoder.hasModified.setVisibility(View.GONE);
		}
		
		return view;
	}

	private class ViewHolder {
		
		public TextView moduleName;

		public TextView hasModified;

	}
	
	/**
	 * The list is replaced by reference before the base refresh, so getCount and getItem see the
	 * new data right away.
	 */
	public void notifyDataSetChanged(List<DecorateModule> decModuleList) {
		this.decModuleList = decModuleList;
		this.notifyDataSetChanged();
	}
}
