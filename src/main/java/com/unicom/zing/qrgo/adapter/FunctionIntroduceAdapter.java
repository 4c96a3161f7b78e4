/*
 * Turns a JSON response string into a list of version notes and shows each as a row with its
 * version id, effective time and content. The constructor parses the string once and fills
 * mVersionItems, and the adapter afterwards only reads that list.
 */
package com.unicom.zing.qrgo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.unicom.zing.qrgo.R;

import java.util.ArrayList;

public class FunctionIntroduceAdapter extends BaseAdapter{
	private ArrayList<VersionItem> mVersionItems = new ArrayList<VersionItem>();
	private LayoutInflater mLayoutInflater;

	public FunctionIntroduceAdapter(Context context,String str) {
		this.mLayoutInflater = LayoutInflater.from(context);
		try {
			// Any parsing or cast failure is caught and printed. The list is then left empty, so
			// the view shows no rows instead of crashing.
			JSONObject json = JSON.parseObject(str);
			// Only a string rspCode of "0000" with a non-null rspBody, which is cast to an array,
			// adds items.
			if("0000".equals(json.get("rspCode"))) {
				Object o = json.get("rspBody");
				if(null != o) {
					initData((JSONArray)o);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initData(JSONArray json) {
		for(int i=0;i<json.size();i++) {
			JSONObject o = json.getJSONObject(i);
			VersionItem item = new VersionItem();
			item.time = o.getString("effectiveTime");
			item.content = o.getString("versionContent");
			item.version = o.getString("versionId");
			mVersionItems.add(item);
		}
	}

	@Override
	public int getCount() {
		return mVersionItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mVersionItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Holder caches the three text views in the row's tag, so a recycled row skips the
		// findViewById lookups.
		Holder holder;
		View rowView = convertView;
		if (null == rowView) {
			rowView = mLayoutInflater.inflate(R.layout.function_introduce_item, null);
			holder = new Holder();
			holder.contentView = (TextView) rowView.findViewById(R.id.content);
			holder.timeView = (TextView) rowView.findViewById(R.id.time);
			holder.versionView = (TextView) rowView.findViewById(R.id.version);
			rowView.setTag(holder);
		}else {
			holder = (Holder)rowView.getTag();
		}
		VersionItem item = mVersionItems.get(position);
		holder.versionView.setText(item.version);
		holder.timeView.setText(item.time);
		holder.contentView.setText(item.content);
		return rowView;
	}

}
