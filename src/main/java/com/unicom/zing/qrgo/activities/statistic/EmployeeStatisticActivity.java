/*
 * Shows a ranking of employee order statistics for the logged-in user's department, filtered by a
 * goods category and sortable by order count or order money. onCreate finds the views, builds the
 * four category entries with the first one active, fills the drop-down with the inactive entries
 * and then requests data for the active entry. Picking a category marks it active, rebuilds the
 * drop-down, closes the panel and fetches again. Each response is sorted by the checkbox last
 * touched before the list refreshes. Tapping an employee row opens PersonStatisticActivity with
 * that employee's name and id.
 */
package com.unicom.zing.qrgo.activities.statistic;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.adapter.EmployeeStatisticAdapter;
import com.unicom.zing.qrgo.adapter.baseAdapter.CommonAdapter;
import com.unicom.zing.qrgo.adapter.baseAdapter.ViewHolder;
import com.unicom.zing.qrgo.entities.statistic.EmployeePreference;
import com.unicom.zing.qrgo.entities.statistic.EmployeeRankOrderSelection;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;
import com.unicom.zing.qrgo.widget.ScrollListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmployeeStatisticActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener{
    private CheckBox mCountOrderCheckBox;
    private CheckBox mMoneyOrderCheckBox;
    /**
     * Stays null until a checkbox changes; it decides which sort is applied after each fetch.
     */
    private CheckBox mActivedCheckBox;
    private ListView mEmployeeStatisticListView;
    private EmployeeStatisticAdapter mAdapter;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<EmployeePreference> mDatas;
    private TextView mCurrentSelectedTextView;
    private ImageView mDrapDownImageView;
    private LinearLayout mSelectionLinearLayout;
    private ScrollListView mGoodSelectionListView;
    /**
     * All category entries. Exactly one is marked active at a time, and its value is the
     * goodsNumber sent to the backend.
     */
    private List<EmployeeRankOrderSelection> mSelectionDatas;
    /**
     * Only the inactive entries, shown in the drop-down. Click positions index this list, not
     * mSelectionDatas.
     */
    private List<EmployeeRankOrderSelection> mSelectionListViewDatas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_statistic);
        // Views must be found before setSelectionAdapter, because updateSelectionUI writes the
        // current-selection label.
        findViews();
        initDatas();
        setSelectionAdapter(mSelectionListViewDatas);
        bindEvents();
        ajustViews();
        // The adapter must exist before the request, because every network callback calls
        // mAdapter.notifyDataSetChanged.
        setEmployeeAdapter(mDatas);
        getDatas(getSelectionSelected(mSelectionDatas));
    }

    private void initDatas() {
        mDatas = new ArrayList<>();
        mSelectionListViewDatas = new ArrayList<>();
        mSelectionDatas = new ArrayList<>();
        // The first entry starts active and sends an empty goodsNumber. The others send "2", "1"
        // and "3".
        mSelectionDatas.add(new EmployeeRankOrderSelection("全部", true, ""));
        mSelectionDatas.add(new EmployeeRankOrderSelection("合约机", false, "2"));
        mSelectionDatas.add(new EmployeeRankOrderSelection("号卡", false, "1"));
        mSelectionDatas.add(new EmployeeRankOrderSelection("上网卡", false, "3"));
    }

    private void findViews() {
        mCountOrderCheckBox = (CheckBox) findViewById(R.id.activity_employee_statistic_checkbox_count_order);
        mMoneyOrderCheckBox = (CheckBox) findViewById(R.id.activity_employee_statistic_checkbox_money_order);
        mEmployeeStatisticListView = (ListView) findViewById(R.id.activity_employee_statistic_listview_info);
        mCurrentSelectedTextView = (TextView) findViewById(R.id.activity_employee_statistic_textview_currentSelected);
        mDrapDownImageView = (ImageView) findViewById(R.id.employee_rank_imageview_dropdown);
        mSelectionLinearLayout = (LinearLayout) findViewById(R.id.activity_employee_statistic_linearLayout_selection);
        mGoodSelectionListView = (ScrollListView) findViewById(R.id.activity_employee_statistic_showAllItemListview_selection);
    }

    private void bindEvents() {
        mCountOrderCheckBox.setOnCheckedChangeListener(this);
        mMoneyOrderCheckBox.setOnCheckedChangeListener(this);
        mEmployeeStatisticListView.setOnItemClickListener(this);
        mGoodSelectionListView.setOnItemClickListener(this);
    }

    /**
     * The count checkbox is styled as active at start while mActivedCheckBox is still null, and
     * the first fetch sorts by count in descending order to match that look.
     */
    private void ajustViews() {
        setCheckboxRightIcDrawable(mCountOrderCheckBox, R.drawable.statistic_employee_order_checkbox_actived_bg);
        setCheckboxTextColor(mCountOrderCheckBox,getResources().getColor(R.color.orange_ff9133));
        setCheckboxRightIcDrawable(mMoneyOrderCheckBox, R.drawable.statistic_employee_order_checkbox_inactived_bg);
        setCheckboxTextColor(mMoneyOrderCheckBox, getResources().getColor(R.color.gray_989898));

        mCurrentSelectedTextView.setText(getSelectionSelected(mSelectionDatas).getSelection());
    }

    private void setEmployeeAdapter(List<EmployeePreference> datas) {
        mAdapter = new EmployeeStatisticAdapter(this, datas, R.layout.item_employee_statistic);
        mEmployeeStatisticListView.setAdapter(mAdapter);
    }

    private void setSelectionAdapter(List<EmployeeRankOrderSelection> datas) {
        CommonAdapter<EmployeeRankOrderSelection> adapter = new CommonAdapter<EmployeeRankOrderSelection>(this, datas, R.layout.activity_employee_rank_selelction_listview_item) {
            @Override
            protected void convert(ViewHolder holder, EmployeeRankOrderSelection item, int position) {
                TextView selectionName = holder.getView(R.id.activity_employee_rank_selection_listview_item_selectionName);
                selectionName.setText(item.getSelection());
            }
        };
        mGoodSelectionListView.setAdapter(adapter);
        // Reads the adapter back from the list view, so setAdapter must come first.
        updateSelectionUI(getSelectionSelected(mSelectionDatas));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = null;
        switch (parent.getId()) {
            case R.id.activity_employee_statistic_listview_info:
                intent =new Intent(this, PersonStatisticActivity.class);
                // The position indexes mDatas directly because the adapter is backed by that same
                // list.
                intent.putExtra(PersonStatisticActivity.DEV_NAME_KEY, mDatas.get(position).getDevName());
                intent.putExtra(PersonStatisticActivity.DEV_ID_KEY, mDatas.get(position).getDevId());
                startActivity(intent);
                break;
            case R.id.activity_employee_statistic_showAllItemListview_selection:
                // With the first entry active, position 0 here is the second entry, whose value is
                // "2".
                EmployeeRankOrderSelection e = mSelectionListViewDatas.get(position);
                updateSelectionUI(e);
                mSelectionLinearLayout.setVisibility(View.GONE);
                // Turns the arrow back, as closing the panel does in showOrHideSelection.
                rotationAnimation(mDrapDownImageView, 180, 0);
                getDatas(e);
                break;
            default:
                break;
        }
    }

    private void getDatas(EmployeeRankOrderSelection e) {
        // The department code comes from the application's user-info map and is cast to String.
        String departCode = (String) ((QRGApplication)getApplication()).getUserInfo().get("departCode");
        Map<String, String> params = new HashMap<>();
        params.put("departCode", departCode);
        params.put("goodsNumber", e.getValue());
        requestNetForgetDatas(params);
    }

    private void requestNetForgetDatas(Map<String, String> data) {
        // Emptying the list before posting means a failed request leaves the list empty once the
        // adapter is notified.
        mDatas.clear();
        BackendService service = new BackendService(this);
        service.logTag(getClass().getSimpleName());
        service.parameters(data).
                showProgressDialog(true).callback(new BackendServiceCallback() {
            @Override
            protected void handleSuccess(Map<String, Object> response) {
                List<EmployeePreference> detailData = JSON.parseArray(response.get("detail").toString(), EmployeePreference.class);
                for (EmployeePreference e : detailData) {
                    mDatas.add(e);
                }
                // No checkbox touched yet sorts by count, largest first. Otherwise the touched
                // checkbox's checked state picks ascending order.
                if (mActivedCheckBox == null) {
                    orderCountSort(mDatas, false);
                } else if (mActivedCheckBox == mCountOrderCheckBox) {
                    orderCountSort(mDatas, mActivedCheckBox.isChecked());
                } else if (mActivedCheckBox == mMoneyOrderCheckBox) {
                    orderMoneySort(mDatas, mActivedCheckBox.isChecked());
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                mAdapter.notifyDataSetChanged();
                Toast.makeText(EmployeeStatisticActivity.this, strMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void httpRequestComplete() {
                mAdapter.notifyDataSetChanged();
            }
        });
        service.post("xmas-stats/order-report/individualRanking");
    }

    /**
     * Rebuilds outList from scratch with every entry not marked active, keeping the order of
     * sourceList.
     */
    private void getSelectionList(List<EmployeeRankOrderSelection> sourceList, List<EmployeeRankOrderSelection> outList) {
        outList.clear();
        for (EmployeeRankOrderSelection e : sourceList) {
            if (!e.isIsActived()) {
                outList.add(e);
            }
        }
    }

    /**
     * Entries are matched by display text, not by value, so every label must be unique.
     */
    private void changeSelectedSelection(List<EmployeeRankOrderSelection> sourceList, EmployeeRankOrderSelection selectedItem) {
        for (EmployeeRankOrderSelection e : sourceList) {
            if (e.getSelection().equals(selectedItem.getSelection())) {
                e.setIsActived(true);
            } else {
                e.setIsActived(false);
            }
        }
    }

    /**
     * Returns the first active entry, or the first entry when none is active. An empty list makes
     * get(0) throw IndexOutOfBoundsException.
     */
    private EmployeeRankOrderSelection getSelectionSelected(List<EmployeeRankOrderSelection> sourceList) {
        EmployeeRankOrderSelection selection;
        for (EmployeeRankOrderSelection e : sourceList) {
            if (e.isIsActived()) {
                selection = e;
                return selection;
            }
        }
        selection = sourceList.get(0);
        return selection;
    }

    /**
     * Marks e active, rebuilds the drop-down list without it, updates the label and then refreshes
     * the drop-down. The list must be rebuilt before the refresh.
     */
    private void updateSelectionUI(EmployeeRankOrderSelection e) {
        changeSelectedSelection(mSelectionDatas, e);
        getSelectionList(mSelectionDatas, mSelectionListViewDatas);
        mCurrentSelectedTextView.setText(getSelectionSelected(mSelectionDatas).getSelection());
        ((CommonAdapter)mGoodSelectionListView.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The touched checkbox becomes the sort source and gets the active icon and colour, and
        // the other is reset to the inactive look. Checked means ascending, so the first tap on an
        // unchecked box sorts ascending.
        mActivedCheckBox = (CheckBox) buttonView;
        setCheckboxRightIcDrawable(buttonView, R.drawable.statistic_employee_order_checkbox_actived_bg);
        setCheckboxTextColor(buttonView, getResources().getColor(R.color.orange_ff9133));

        switch (buttonView.getId()) {
            case R.id.activity_employee_statistic_checkbox_count_order:
                setCheckboxRightIcDrawable(mMoneyOrderCheckBox, R.drawable.statistic_employee_order_checkbox_inactived_bg);
                setCheckboxTextColor(mMoneyOrderCheckBox, getResources().getColor(R.color.gray_989898));
                // With no data there is nothing to sort, but the adapter is still notified below.
                if (mDatas != null && mDatas.size() > 0)
                    orderCountSort(mDatas, isChecked);
                break;
            case R.id.activity_employee_statistic_checkbox_money_order:
                setCheckboxRightIcDrawable(mCountOrderCheckBox, R.drawable.statistic_employee_order_checkbox_inactived_bg);
                setCheckboxTextColor(mCountOrderCheckBox, getResources().getColor(R.color.gray_989898));
                if (mDatas != null && mDatas.size() > 0)
                    orderMoneySort(mDatas, isChecked);
                break;
            default:
                break;
        }
        mAdapter.notifyDataSetChanged();
    }

    private void orderCountSort(List<EmployeePreference> datas, final boolean isAsc) {
        Collections.sort(datas, new Comparator<EmployeePreference>() {
            @Override
            public int compare(EmployeePreference lhs, EmployeePreference rhs) {
                // The multiplier flips the natural order. For amounts 3 and 5, compareTo gives -1,
                // and with isAsc false -1 × -1 = 1, so 5 comes first.
                int i = isAsc ? 1 : -1;
                Integer lcount = new Integer(lhs.getOrderAmount());
                Integer rcount = new Integer(rhs.getOrderAmount());
                return lcount.compareTo(rcount) * i;
            }
        });
    }
    private void orderMoneySort(List<EmployeePreference> datas, final boolean isAsc) {
        Collections.sort(datas, new Comparator<EmployeePreference>() {
            @Override
            public int compare(EmployeePreference lhs, EmployeePreference rhs) {
                int i = isAsc ? 1 : -1;
                Integer lmoney = new Integer(lhs.getOrderMoney());
                Integer rmody = new Integer(rhs.getOrderMoney());
                return lmoney.compareTo(rmody) * i;
            }
        });
    }

    private void setCheckboxRightIcDrawable(TextView checkbox, int drawableId) {
        Drawable drawable = getResources().getDrawable(drawableId);
        // setCompoundDrawables uses the drawable's own bounds, so they are set here to the icon
        // size from dimens; without bounds the icon would not show at that size.
        drawable.setBounds(0, 0, (int) getResources().getDimension(R.dimen.statistic_employee_order_ic_width), (int) getResources().getDimension(R.dimen.statistic_employee_order_ic_height));
        checkbox.setCompoundDrawables(null, null, drawable, null);
    }
    private void setCheckboxTextColor(TextView checkbox, int color) {
        checkbox.setTextColor(color);
    }

    /**
     * Takes a View so it can serve as a click handler. It opens the panel when gone and closes it
     * when visible, and any other visibility is left as is.
     */
    public void showOrHideSelection(View v) {
        if (mSelectionLinearLayout.getVisibility() == View.GONE) {
            mSelectionLinearLayout.setVisibility(View.VISIBLE);
            rotationAnimation(mDrapDownImageView, 0, 180);
        } else if (mSelectionLinearLayout.getVisibility() == View.VISIBLE) {
            mSelectionLinearLayout.setVisibility(View.GONE);
            rotationAnimation(mDrapDownImageView, 180, 0);
        }
    }

    private void rotationAnimation(View view, float start, float end) {
        // Animates the view's rotation property from start to end degrees over 200 ms, easing in
        // and out.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", start, end);
        animator.setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }
}
