/*
 * Shows function modules as selectable items, each with an icon, a label and a selected mark. Rows
 * are reused through a private holder. A click on an item toggles its selection, but only up to
 * four selected modules across the whole list. Past that limit a toast appears instead. The
 * selection state lives on the FuncModule objects, so it survives row recycling and rebinding.
 */
package com.unicom.zing.qrgo.adapter.decorate;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.entities.decorate.FuncModule;

import java.util.List;

public class FunctionModuleAdapter extends BaseAdapter {

	private List<FuncModule> funcModuleList;

	private Activity activity;

	public FunctionModuleAdapter(Activity activity,
			List<FuncModule> funcModuleList) {

		this.activity = activity;
		this.funcModuleList = funcModuleList;
	}

	@Override
	public int getCount() {
		return funcModuleList.size();
	}

	@Override
	public Object getItem(int position) {
		return funcModuleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, final View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder viewHoder;

		if (convertView == null) {
			view = activity.getLayoutInflater().inflate(
					R.layout.item_function_module, null, false);
			viewHoder = new ViewHolder();
			viewHoder.funcImg = (ImageView) view
					.findViewById(R.id.func_img);
			viewHoder.funcText = (TextView) view
					.findViewById(R.id.func_text);
			viewHoder.funcSelectedImg = (ImageView) view
					.findViewById(R.id.func_selected_img);
			viewHoder.funcItemLay = (RelativeLayout) view
					.findViewById(R.id.func_item_lay);
			
			view.setTag(viewHoder);
		}else{
			viewHoder = (ViewHolder) view.getTag();
		}
		
		final FuncModule funcModule = (FuncModule) getItem(position);
		
		// getFuncImg is used as a drawable resource id.
		viewHoder.funcImg.setImageResource(funcModule.getFuncImg());
		viewHoder.funcText.setText(funcModule.getFuncText());
		
		if (funcModule.isFuncSelected()) {
			viewHoder.funcSelectedImg.setVisibility(View.VISIBLE);
		}else{
			viewHoder.funcSelectedImg.setVisibility(View.GONE);
		}
		
		final ViewHolder clickHolder = viewHoder;
		// The listener is replaced on every bind, so a recycled row toggles the module it
		// currently shows.
		viewHoder.funcItemLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deselecting is always allowed; only adding a selection is limited.
				if (funcModule.isFuncSelected()) {
					clickHolder.funcSelectedImg.setVisibility(View.GONE);
					funcModule.setFuncSelected(false);
				}else{
					// The count is taken over the whole current list on each click, including
					// items that are not on screen. With four already selected, a fifth click
					// shows the toast and changes nothing.
					int selCount = 0;
					for (FuncModule fun : funcModuleList) {
						if (fun.isFuncSelected()) {
							++selCount;
						}
					}
					if (selCount < 4) {
						clickHolder.funcSelectedImg.setVisibility(View.VISIBLE);
						funcModule.setFuncSelected(true);
					}else {
						Toast.makeText(activity, "模块最多选择4个哦", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		return view;
	}

	private class ViewHolder {
		private ImageView funcImg;

		private TextView funcText;
		
		private ImageView funcSelectedImg;

		private RelativeLayout funcItemLay;
	}

	/**
	 * The new list replaces the old one, and the selection limit is then checked against it on the
	 * next click.
	 */
	public void notifyDataSetChanged(List<FuncModule> funcModuleList) {
		this.funcModuleList = funcModuleList;
		this.notifyDataSetChanged();
	}
}
