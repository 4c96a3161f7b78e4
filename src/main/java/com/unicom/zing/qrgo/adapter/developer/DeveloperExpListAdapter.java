/*
 * Shows developers grouped by department in an expandable list: each group is a Depart, and its
 * children are looked up in a map keyed by the department code. notifyDeveloperListChanged
 * replaces both collections at once and refreshes. The getters hand back those same references.
 * Group rows show the name with an up or down arrow, and child rows show the developer's name and
 * phone with a bound hint.
 */
package com.unicom.zing.qrgo.adapter.developer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.entities.developer.Depart;
import com.unicom.zing.qrgo.entities.developer.Developer;
import com.unicom.zing.qrgo.fragments.developer.DeveloperExpListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: DeveloperExpListAdapter
 * @Description: 开发者列表-分组列表模式的列表适配器
 */
public class DeveloperExpListAdapter extends BaseExpandableListAdapter{

    private final Context mContext;
    private List<Depart> mDepartList = new ArrayList<Depart>();
    /**
     * A department with no entry in this map has zero children.
     */
    private Map<String, List<Developer>> mDepartDeveloperList = new HashMap<String, List<Developer>>();

    public DeveloperExpListAdapter(DeveloperExpListFragment developerExpListFragment){
        // Keeps the application context, so the fragment must be attached to an activity when the
        // adapter is built.
        mContext = developerExpListFragment.getActivity().getApplicationContext();
    }

    @Override
    public int getGroupCount() {
        return mDepartList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        Depart depart = mDepartList.get(groupPosition);
        List<Developer> developers = mDepartDeveloperList.get(depart.getCode());

        return developers == null ? 0 : developers.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mDepartList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Depart depart = mDepartList.get(groupPosition);
        List<Developer> developers = mDepartDeveloperList.get(depart.getCode());

        // Returns null for a missing or empty list, and getChildView then draws a blank row.
        if (developers == null || developers.size() == 0){
            return null;
        }

        return developers.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, and hasStableIds reports false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Reuses a recycled group row and only rebinds the arrow and the name.
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.developer_list_group, parent, false);
        }

        ImageView imageView = (ImageView) convertView.findViewById(R.id.group_image);

        // Up arrow while expanded, down arrow while collapsed.
        imageView.setImageResource(isExpanded ? R.drawable.up_arrow : R.drawable.down_arrow);

        Depart depart = (Depart) getGroup(groupPosition);

        TextView departName = (TextView) convertView.findViewById(R.id.depart_name);

        departName.setText(depart.getName());

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.developer_list_item, parent, false);
        }

        // Set on every bind, so recycled rows always get the grey background.
        convertView.setBackgroundColor(mContext.getResources().getColor(R.color.gray_f7f7f7));

        Developer developer = (Developer) getChild(groupPosition, childPosition);

        TextView boundTips = (TextView) convertView.findViewById(R.id.bound_tips);

        TextView developerInfo = (TextView) convertView.findViewById(R.id.developer_info);

        // A null child hides the bound hint and clears the text.
        if (developer == null){
            boundTips.setVisibility(View.GONE);
            developerInfo.setText("");
        } else {
            boundTips.setVisibility(developer.isBound() ? View.VISIBLE : View.GONE);
            // Shown as name(tel), unlike the flat list, which shows name(id).
            developerInfo.setText(developer.getName() + "(" + developer.getTel() + ")");
        }

        // The single-argument setTextSize is in sp.
        developerInfo.setTextSize(14);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Stores the given references without copying them, so later changes by the caller appear at
     * the next refresh.
     */
    public void notifyDeveloperListChanged(List<Depart> departList, Map<String, List<Developer>> departDeveloperList){
        mDepartList = departList;
        mDepartDeveloperList = departDeveloperList;
        notifyDataSetChanged();
    }

    public List<Depart> getDepartData() {
        return mDepartList;
    }

    public Map<String, List<Developer>> getDepartDeveloperData() {
        return mDepartDeveloperList;
    }
}
