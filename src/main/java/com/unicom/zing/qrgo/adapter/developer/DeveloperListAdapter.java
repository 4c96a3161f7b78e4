/*
 * Shows developers in one flat list with a single check mark for selection. Rows are recycled, and
 * their views are found once and kept in a ViewHolder set as the row tag. The caller sets the
 * checked position, reads the selection back through getCheckedItem, and loads new data with
 * notifyDeveloperListChanged, which also clears the selection.
 */
package com.unicom.zing.qrgo.adapter.developer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.entities.developer.Developer;
import com.unicom.zing.qrgo.fragments.developer.DeveloperListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: DeveloperListAdapter
 * @Description: 开发者列表-平铺列表模式的列表适配器
 */
public class DeveloperListAdapter extends BaseAdapter {

    private final Context mContext;
    private List<Developer> mDevelopers = new ArrayList<Developer>();
    /**
     * -1 means nothing is checked.
     */
    private int mCheckedItemPosition = -1;

    public DeveloperListAdapter(DeveloperListFragment developerListFragment) {
        mContext = developerListFragment.getActivity().getApplicationContext();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mDevelopers == null ? 0 : mDevelopers.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null only when empty, otherwise position must be in range.
        return getCount() == 0 ? null : mDevelopers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Developer item = (Developer) getItem(position);

        ViewHolder viewHolder;

        // The holder's views are looked up only when a row is first inflated. Recycled rows reuse
        // it from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.developer_list_item, parent, false);
            viewHolder = new ViewHolder(position);
            viewHolder.setBoundTips((TextView) convertView.findViewById(R.id.bound_tips));
            viewHolder.setDeveloperInfo((TextView) convertView.findViewById(R.id.developer_info));
            viewHolder.setCheckedTips((ImageView) convertView.findViewById(R.id.checked_tips));
            viewHolder.setDepartName((TextView) convertView.findViewById(R.id.depart_name));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.getBoundTips().setVisibility(item.isBound() ? View.VISIBLE : View.GONE);
        // The check mark shows only on the checked row, and only if that developer is not bound.
        // For example, if row 2 is checked but bound, no mark appears.
        viewHolder.getCheckedTips().setVisibility(item.isBound() || position != mCheckedItemPosition ? View.GONE : View.VISIBLE);
        viewHolder.getDeveloperInfo().setText(item.getName() + "(" + item.getId() + ")");
        viewHolder.getDepartName().setText(item.getDepartName());

        return convertView;
    }

    public void notifyDeveloperListChanged(List<Developer> developers) {
        mDevelopers = developers;
        // Clears the selection, because the old position would point into the new list.
        mCheckedItemPosition = -1;
        notifyDataSetChanged();
    }

    public Developer getCheckedItem() {
        // Returns the developer at the checked position whether or not it is bound.
        return mCheckedItemPosition < 0 ? null : (Developer) getItem(mCheckedItemPosition);
    }

    public void setCheckedItemPosition(int checkedItemPosition) {
        // Does not refresh by itself, so the check mark moves only after notifyDataSetChanged.
        mCheckedItemPosition = checkedItemPosition;
    }

    public List<Developer> getData() {
        return mDevelopers;
    }

    private class ViewHolder {
        /**
         * Holds the position the row was created for. getView never updates it when the row is
         * reused.
         */
        private int mPosition;
        private TextView mBoundTips;
        private ImageView mCheckedTips;
        private TextView developerInfo;
        private TextView departName;

        public ViewHolder(int position) {
            mPosition = position;
        }

        public int getPosition() {
            return mPosition;
        }

        public void setPosition(int position) {
            mPosition = position;
        }

        public TextView getBoundTips() {
            return mBoundTips;
        }

        public void setBoundTips(TextView mBoundTips) {
            this.mBoundTips = mBoundTips;
        }

        public ImageView getCheckedTips() {
            return mCheckedTips;
        }

        public void setCheckedTips(ImageView mCheckedTips) {
            this.mCheckedTips = mCheckedTips;
        }

        public TextView getDeveloperInfo() {
            return developerInfo;
        }

        public void setDeveloperInfo(TextView developerInfo) {
            this.developerInfo = developerInfo;
        }

        public TextView getDepartName() {
            return departName;
        }

        public void setDepartName(TextView departName) {
            this.departName = departName;
        }
    }
}
