/*
 * Binds PhoneGroup rows (name, brief, a checkbox and a delete button) and tracks which groups are
 * selected. Selection is kept two ways: mSelectedIds, a string in which every id is followed by
 * SPLITE_CHAR, and mSelectedGroups, a list of the matching PhoneGroup objects. convert stores the
 * row position in the checkbox and button tags, and onCheckedChanged and onClick read that tag
 * back to find the group in mDatas. Deleting is handed to OnDeleteItemListener; the adapter itself
 * never removes rows. selectedIds must not be null, because isSelectedId calls methods on it.
 */
package com.unicom.zing.qrgo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.adapter.baseAdapter.CommonAdapter;
import com.unicom.zing.qrgo.adapter.baseAdapter.ViewHolder;
import com.unicom.zing.qrgo.entities.sms.PhoneGroup;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class HistorySendPhoneGroupAdapter extends CommonAdapter<PhoneGroup> implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Ids joined with a trailing separator after each one, for example "3、12、"; getSelectedIds
     * returns it in that form.
     */
    private String mSelectedIds;
    /**
     * Filled only in convert and onCheckedChanged, so an id from the initial string appears here
     * only once its row has been bound or checked.
     */
    private List<PhoneGroup> mSelectedGroups = new ArrayList<PhoneGroup>();
    //  删除item监听
    public OnDeleteItemListener       mDeleteListener;

    /**
     * Separator that follows every id, including the last one.
     */
    public static final String SPLITE_CHAR = "、";


    public HistorySendPhoneGroupAdapter(Context context, List<PhoneGroup> mDatas, String selectedIds, OnDeleteItemListener deleteListener) {
        super(context, mDatas, R.layout.item_listview_smsshare_history);
        this.mSelectedIds = selectedIds;
        this.mDeleteListener = deleteListener;
    }

    @Override
    protected void convert(ViewHolder helper, PhoneGroup item, int position) {

        PhoneGroup group = mDatas.get(position);

        CheckBox checkBox = (CheckBox) helper.getView(R.id.item_list_phoneGroupHistory_CheckBox_select);
        // The listener and the tag are both set before setChecked, so the callback that setChecked
        // may fire reads this row's position. Because the checked state matches the selection,
        // that callback changes nothing.
        checkBox.setOnCheckedChangeListener(this);
        checkBox.setTag(position);

        // Matching whole ids keeps id 2 from matching inside "12、".
        if (isSelectedId(group.id)) {

            checkBox.setChecked(true);

            // contains relies on PhoneGroup.equals and keeps a redrawn row from adding the same
            // group twice.
            if (!mSelectedGroups.contains(group)) {
                mSelectedGroups.add(group);
            }
        } else {
            checkBox.setChecked(false);
        }

        TextView nameView = (TextView) helper.getView(R.id.item_list_phoneGroupHistory_TextView_name);
        nameView.setText(group.name);

        TextView descView = (TextView) helper.getView(R.id.item_list_phoneGroupHistory_TextView_desc);
        descView.setText(group.brief);

        Button deleteBtn = (Button) helper.getView(R.id.item_list_phoneGroupHistory_Button_delete);
        deleteBtn.setTag(position);
        deleteBtn.setOnClickListener(this);

    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        int position = (Integer) buttonView.getTag();

        PhoneGroup group = mDatas.get(position);
        String id = group.id;

        if (isChecked) {

            // Checks the whole id, so an id that is a substring of a selected id is still added.
            if (!isSelectedId(id)) {
                // Appending id and separator keeps the trailing-separator form, so "3、" plus id 7
                // becomes "3、7、".
                mSelectedIds += id + SPLITE_CHAR;

                if (!mSelectedGroups.contains(group)) {
                    mSelectedGroups.add(group);
                }
            }

        } else {

            if (isSelectedId(id)) {
                // Removes the whole id only, leaving longer ids that end with it intact.
                mSelectedIds = StringUtils.replace(mSelectedIds, SPLITE_CHAR + id + SPLITE_CHAR, SPLITE_CHAR);
                // An id at the start has no separator before it, so the replace above misses it.
                // For "3、12、", unchecking 3 cuts its 2 characters and leaves "12、", while
                // unchecking 12 turns "、12、" into "、" and gives "3、".
                if (mSelectedIds.startsWith(id + SPLITE_CHAR)) {
                    mSelectedIds = mSelectedIds.substring(id.length() + SPLITE_CHAR.length());
                }

                if (mSelectedGroups.contains(group)) {
                    mSelectedGroups.remove(group);
                }
            }

        }

    }


    /**
     * Only reports the tapped group to the listener; mDatas and the selection stay untouched here.
     */
    @Override
    public void onClick(View v) {

        int position = (Integer) v.getTag();
        PhoneGroup group = mDatas.get(position);

        if (mDeleteListener != null) {
            mDeleteListener.onDelete(group);
        }

    }

    public String getSelectedIds() {
        return mSelectedIds;
    }

    /**
     * An id matches if it leads the string or sits between two separators. For "3、12、", "12"
     * matches through "、12、" and "2" matches neither test.
     */
    private boolean isSelectedId(String id) {
        return mSelectedIds.startsWith(id + SPLITE_CHAR)
                || mSelectedIds.contains(SPLITE_CHAR + id + SPLITE_CHAR);
    }

    public List<PhoneGroup> getSelectedGroup() {
        // Returns the live list rather than a copy, so later check changes show through it.
        return mSelectedGroups;
    }

    public interface OnDeleteItemListener {
        public void onDelete(PhoneGroup group);
    }

}
