/*
 * Collects ICCID strings added one at a time and lists them newest first. Each row is numbered by
 * its insertion order, the newest row gets a separate text color, and the id is split into groups
 * of four characters. A single header view is inflated lazily and reused; its count text changes
 * only when getHeaderView or updateHeaderView runs. getItem returns null and getItemId returns 0
 * for every position.
 */
package com.unicom.zing.qrgo.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;

import java.util.ArrayList;

public class ScanCardManagerAdapter extends BaseAdapter {

    private ArrayList<String> mIds = new ArrayList<String>();
    private LayoutInflater mLayoutInflater;
    private int mColorFirstItem;
    private int mColorItems;
    private View mHeaderView;

    /**
     * Caches the two text views of a row in the view's tag, so recycled rows skip findViewById.
     */
    private class Holder {
        TextView idText;
        TextView orderText;
    }

    public ScanCardManagerAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);

        Resources resources = context.getResources();
        mColorFirstItem = resources.getColor(R.color.white);
        mColorItems = resources.getColor(R.color.text);
    }

    /**
     * Notifies the list but does not touch the header count text.
     */
    public void addId(String id) {
        mIds.add(id);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mIds.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.scan_card_list_item, null);

            // if it's not recycled,initialize some attributes
            TextView idText = (TextView) convertView.findViewById(R.id.id_string);
            TextView orderText = (TextView) convertView.findViewById(R.id.order);

            holder = new Holder();
            holder.idText = idText;
            holder.orderText = orderText;

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Reverses the order: with 3 ids, position 0 reads index 2 and is labelled "3.", and
        // position 2 reads index 0 and is labelled "1.".
        int index = mIds.size() - 1 - position;
        // newest id is shown first (reversed order)
        holder.idText.setText(itemContent(mIds.get(index)));

        // The color follows the position, not the index, so the newest id gets mColorFirstItem.
        if (position == 0) {
            holder.idText.setTextColor(mColorFirstItem);
        } else {
            holder.idText.setTextColor(mColorItems);
        }

        holder.orderText.setText((index + 1) + ".");

        return convertView;
    }


    /**
     * Prefixes the id with "ICCID : " and puts a space after each full group of four.
     * "12345678901" becomes "1234 5678 901". An 8-character id ends without a trailing space
     * because the final group takes the i + 4 >= length branch. An empty id gives just the prefix.
     */
    private String itemContent(String s) {

        StringBuilder sb = new StringBuilder();
        sb.append("ICCID : ");

        int i = 0;
        while (i < s.length()) {
            if (i + 4 >= s.length()) {
                sb.append(s.substring(i, s.length()));
                break;
            }
            sb.append(s.substring(i, i + 4)).append(' ');
            i += 4;
        }

        return sb.toString();
    }

    /**
     * Recomputes the count text on the cached header; the returned view is not needed here.
     */
    public void updateHeaderView(Context context) {
        getHeaderView(context);
    }

    public View getHeaderView(Context context) {

        // Inflated once, so every caller gets the same view and sees the updated text.
        if (mHeaderView == null) {
            mHeaderView = mLayoutInflater.inflate(R.layout.scan_card_list_header, null);
        }

        TextView tv = (TextView) mHeaderView.findViewById(R.id.cards_count);

        Resources resources = context.getResources();

        // The count fills the added_card format string, and the result is parsed as HTML.
        String s = resources.getString(R.string.added_card, mIds.size());

        tv.setText(Html.fromHtml(s));

        return mHeaderView;
    }

}
