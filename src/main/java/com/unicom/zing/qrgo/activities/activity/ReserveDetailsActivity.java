/*
 * Shows reservation details for one terminal brand and lets the user switch brands from a
 * drop-down under the title. The brand list and the starting brand code come from the intent.
 * mBrandInfo holds the chosen brand and supplies its CODE as the query parameter, and each switch
 * reloads the details into mReserveList, which the details adapter shares. onCreate must bind
 * views before wiring listeners and the adapter. The load comes last because it reads mBrandInfo
 * and notifies that adapter.
 */
package com.unicom.zing.qrgo.activities.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.adapter.activities.BrandListAdapter;
import com.unicom.zing.qrgo.adapter.activities.ReserveDetailsAdapter;
import com.unicom.zing.qrgo.util.LogUtil;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReserveDetailsActivity extends BaseActivity {
    private View mBtnBack;
    private TextView mTitle;
    private ListView mReserveDetailListView;
    /**
     * Starts as an empty map, so if no brand matches the starting code, the first query is sent
     * with a null brand.
     */
    private Map mBrandInfo = new HashMap();
    private List<Map> mBrandList = new ArrayList<Map>();
    private List<Map> mReserveList = new ArrayList<Map>();
    private PopupWindow mPopupWindow;

    private BrandListAdapter mBrandListAdapter;
    private RelativeLayout mRelTitle;
    private ReserveDetailsAdapter mReserveDetailsAdapter;
    private ListView mBrandsListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_reserve_details);
        initViews();
        initFunctions();
        getReserveListData();
    }

    private void initFunctions() {
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReserveDetailsActivity.this.finish();
            }
        });
        mRelTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopWindow(v);
            }
        });
        mReserveDetailsAdapter = new ReserveDetailsAdapter(this, mReserveList);
        mReserveDetailListView.setAdapter(mReserveDetailsAdapter);
    }

    private void initViews() {
        mBtnBack = findViewById(R.id.btn_left);
        mRelTitle = (RelativeLayout) findViewById(R.id.relatively_title);
        mTitle = (TextView) findViewById(R.id.txt_title);
        mReserveDetailListView = (ListView) findViewById(R.id.terminal_list);
        Intent intent = getIntent();
        String currentBrandCode = intent.getStringExtra("currentCode");
        // brandList arrives as a JSON array of maps; entries are read later by their CODE and NAME
        // keys.
        mBrandList = JSON.parseArray(intent.getStringExtra("brandList"), Map.class);
        LogUtil.i("init brands:" + JSON.toJSONString(mBrandList));
        setCurrentBrand(currentBrandCode);
    }

    /**
     * A linear search: the first entry whose CODE equals brandCode becomes mBrandInfo and sets the
     * title to its NAME. If nothing matches, mBrandInfo and the title keep their previous values.
     */
    private void setCurrentBrand(String brandCode) {
        for (Map<String, Object> brandItem : mBrandList) {
            if (brandItem.get("CODE").equals(brandCode)) {
                mBrandInfo = brandItem;
                mTitle.setText((String) brandItem.get("NAME"));
                break;
            }
        }
    }

    private void getReserveListData() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("brand", (String) mBrandInfo.get("CODE"));
        new BackendService(this)
                .parameters(parameters)
                .showProgressDialog(true)
                .logTag(getClass().getSimpleName())
                .callback(new BackendServiceCallback() {
                    @Override
                    protected void handleSuccess(Map<String, Object> response) {
                        // The list is cleared and refilled item by item rather than reassigned,
                        // because the adapter holds this same list instance.
                        mReserveList.clear();
                        List<Map> parsedResp = JSON.parseArray(response.get("termBrandReserveDetail").toString(), Map.class);
                        for (Map item : parsedResp) {
                            mReserveList.add(item);
                        }
                        mReserveDetailsAdapter.notifyDataSetChanged();
                    }
                })
                .get("xmas-stats/reserve/termBrandDetailReport");
    }

    private void showPopWindow(View v) {
        // The popup and its brand adapter are built lazily, and the current brand code is handed
        // to the adapter only here. A selection dismisses and nulls the popup, so the next open
        // rebuilds it with the newly chosen brand marked.
        if (mPopupWindow == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.terminal_brands_popup, null);
            mBrandsListView = (ListView) view.findViewById(R.id.term_brands_list);
            mBrandListAdapter = new BrandListAdapter(this, mBrandList);
            mBrandListAdapter.setCurrentBrandCode((String) mBrandInfo.get("CODE"));
            mBrandsListView.setAdapter(mBrandListAdapter);
            mBrandListAdapter.notifyDataSetChanged();
            mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Focusable, outside-touchable and a background drawable together let a tap outside the
        // popup or the back key dismiss it.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.showAsDropDown(v, 0, 0);
        // The listener is attached again on every show. It reads mBrandList at the clicked
        // position, which matches the adapter built on that list.
        mBrandsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Map brandItem = mBrandList.get(position);
                // Cleared first, so the brand info used by the reload comes only from the match on
                // the clicked code.
                mBrandInfo = null;
                LogUtil.i("on item click:" + JSON.toJSONString(mBrandList));
                setCurrentBrand((String) brandItem.get("CODE"));
                getReserveListData();
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                    mPopupWindow = null;
                }
            }
        });
    }
}
