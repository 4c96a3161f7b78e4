/*
 * Shows the entries of the info map as label/value rows. The key and tip arrays from resources are
 * read as parallel arrays: key[i] is looked up in info, and tip[i] is the label for it. Rows
 * follow the order of the key array, not the map order, so row n is the n-th key in that array
 * that info contains. The show list records key indexes once they are drawn, and getItem consults
 * it. getTotalHeight estimates the list height as the row count times the height of one measured
 * row.
 */
package com.unicom.zing.qrgo.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageBriefListAdapter extends BaseAdapter {
	
	/**
	 * Replacing this map with setInfo changes getCount and getView at once, but nothing here calls
	 * notifyDataSetChanged.
	 */
	public Map<String, String> info;
	public String[] key;
	public String[] tip;
	public Activity activity;
	/**
	 * Key indexes already drawn.
	 */
	public List<Integer> show=new ArrayList<Integer>();
	
	//遍历每个信息卡片后合计的总高度        
	public int totalHeight = 0;
	
	
	public MessageBriefListAdapter(Map<String, String> info, Activity activity)
	{
		this.info = info;
		this.activity = activity;
		init();
	}
	
    private void init()
    {
		Resources res        = activity.getResources();
		// tip must have at least as many entries as key, because getView and getItem index tip
		// with positions taken from key.
		this.tip             = res.getStringArray(R.array.small_left_tip);
		this.key             = res.getStringArray(R.array.small_left_key);
    }
    
    //设置和获取
    
    public Map<String, String> getInfo()
    {
    	return this.info;
    }
    
    public void setInfo(Map<String, String> info)
    {
    	this.info = info;
    }
    
	//适配器接口方法

	public int getCount()
	{
		// Counts every map entry, so a key that does not appear in the key array adds a row that
		// getView leaves blank.
		return info.size();
	}

	public Object getItem(int position)
	{

		Map<String, String> item = new HashMap<String, String>();
        // The scan starts at key index position, not at the position-th present key. With key
        // [a,b,c], info {a,c} and an empty show list, position 1 skips the absent b and returns
        // {c: tip[2]}. If nothing qualifies, the map is empty.
        for (int i = position; i < key.length; ++i)
        {
            if (info.containsKey(key[i]) && isNotShow(i))
            {
				item.put(key[i], tip[i]);
				break;
			}
		}
		return item;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;

		// New and recycled views are both filled with the position-th key present in info.
		if (convertView == null)
		{
			LayoutInflater inflater = activity.getLayoutInflater();
			// Because a root is given, inflate attaches the row to the wrapper and returns that
			// RelativeLayout, so view is the wrapper.
			RelativeLayout layout   = (RelativeLayout)inflater.inflate(R.layout.item_empty_box, null);
			view                    = inflater.inflate(R.layout.item_lis_message_detail, layout);
		}
		else
		{
			view = convertView;
		}

		TextView big_left_tip   = (TextView) view.findViewById(R.id.txt_big_left_tip);
		TextView big_right_tip  = (TextView) view.findViewById(R.id.txt_big_right_tip);
        Util.i("count:"+getCount());
        // Cleared first, so a recycled view does not keep the previous row's text when no key
        // matches.
        big_left_tip.setText("");
        big_right_tip.setText("");
        int found = -1;
        for (int i = 0; i < key.length; ++i)
        {
            // The pre-increment runs only when the key is present, because && short-circuits. With
            // key [a,b,c] and info {a,c}, position 1 resolves to c.
            if (info.containsKey(key[i]) && ++found == position)
            {
                big_left_tip.setText(tip[i]);
                big_right_tip.setText(info.get(key[i]));
                // The check keeps show free of duplicates, since getView runs again each time a
                // row is redrawn. show only grows and is never cleared.
                if (isNotShow(i))
                {
                    show.add(i);
                }
                break;
            }
        }
		return view;
	}
	
	public int getTotalHeight(){
		View itemView;
		LayoutInflater inflater = activity.getLayoutInflater();
			itemView= inflater.inflate(R.layout.item_lis_message_detail, null);
		// UNSPECIFIED specs give the row its natural height. Every row is assumed to be that tall,
		// so 4 entries at 60px give 240.
		itemView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		totalHeight=getCount()*itemView.getMeasuredHeight();
		return totalHeight;
		
	}
    
    
   private boolean isNotShow(int i)
   {
        return !(show.contains(i));
   }

}
