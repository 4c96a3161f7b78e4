/*
 * Shows the developers under the current user with their scan counts for today and for this month,
 * sorted by whichever of two column headers is active. init binds the views and a ListView adapter
 * to the devList instance, starts the backend request, seeds the per-column sort state and draws
 * the still-empty list. The request's success callback refills devList and runs the same
 * sort-and-redraw step. Clicking a header flips that column's direction and activates it, and
 * clicking a row opens ScanStatisticActivity for that developer.
 */
package com.unicom.zing.qrgo.fragments.work_stage.menu_function;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.work.data_and_statistics.ScanStatisticActivity;
import com.unicom.zing.qrgo.adapter.ScanStatisticDevListDataAdapter;
import com.unicom.zing.qrgo.entities.ScanStatisticDevListData;
import com.unicom.zing.qrgo.fragments.work_stage.BaseWorkStageFragment;
import com.unicom.zing.qrgo.util.Util;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.tsz.afinal.FinalHttp;

/**
 * 扫码统计 -- 发展人列表
 */
public class FrgScanStaticLeaderIndividual extends BaseWorkStageFragment implements View.OnClickListener {

    /**
     * The adapter built in findViews holds this exact instance, so it is only cleared and refilled
     * in place. Assigning a new list would leave the ListView showing the old one.
     */
    private List<ScanStatisticDevListData> devList = new ArrayList<>();

    private FinalHttp fh = new FinalHttp();
    private ScanStatisticDevListDataAdapter devListAdapter;
    private ListView devListData;
    private RelativeLayout devHead2;
    private RelativeLayout devHead3;
    private TextView devHead2Text;
    private TextView devHead3Text;
    private ImageView devHead2Icon;
    private ImageView devHead3Icon;

    /**
     * Keeps one direction, "asc" or "desc", per column key ("devHead2" for today, "devHead3" for
     * this month). It also keeps "activate", the key of the column that drives sorting and header
     * highlighting.
     */
    private Map<String, String> orderState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View currentFragmentView = inflater.inflate(R.layout.frg_scan_statistic_leader_dev_list, container, false);
        init(currentFragmentView);
        return currentFragmentView;
    }

    /**
     * findViews must run first because updateDevList uses the adapter and header views.
     * initOrderState must run before updateDevList, which reads the sort state.
     */
    private void init(View view)
    {
        findViews(view);
        initDevList();
        initOrderState();
        updateDevList();
    }

    private void initOrderState() {
        orderState = new HashMap<>();
        orderState.put("devHead2", "asc");
        orderState.put("devHead3", "asc");
        // Today's column starts active, and both columns start at "asc", which sortList turns into
        // largest-first.
        orderState.put("activate", "devHead2");
    }

    private void initDevList()
    {
        String requestUrl = "/xmas-stats/pv/qrscan/group/detail";
        TreeMap<String, String> requestBaseParam = new TreeMap<>();

        requestBaseParam.put("uid", QRGApplication.getSelf().getUserInfo().get("uid"));
        requestBaseParam.put("timestamp", System.currentTimeMillis() + "");

        BackendService service = new BackendService(getActivity()).logTag(getClass().getSimpleName());
        // On success the response map is parsed again from its string form, then the list is
        // re-sorted and redrawn. A transport failure shows a "network busy" tip.
        service.parameters(requestBaseParam).showProgressDialog(true).callback(new BackendServiceCallback() {
            @Override
            protected void handleSuccess(Map<String, Object> response) {
                parseResponseData(response.toString());
                updateDevList();
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                showTip("网络繁忙，请稍后再试");
            }
            @Override
            protected void httpRequestComplete() {
                // This tip is shown only on a business failure, just before onBizFailure; a
                // successful load does not show it.
                showTip("网络异常，请稍后再试");
            }
        });
        service.get(requestUrl);
    }

    private void updateDevList() {
        updateHeadDisplay();
        sortList();
        devListAdapter.notifyDataSetChanged();
    }

    /**
     * Expects code "0" and a detail array of rows shaped [uid, name, today count, month count],
     * with the counts as numeric strings; Integer.parseInt throws on other text. Any other code is
     * only logged.
     */
    private void parseResponseData(String resp)
    {
        Map<String, Object> data = JSON.parseObject(resp, Map.class);
        if(!"0".equals(data.get("code")))
        {
            Util.i("发展人列表获取失败，code:" + data.get("code"));
        }
        else
        {
            List<List> respDevList = (List<List>) data.get("detail");
            // The list is cleared only after code "0" is seen, so a rejected response keeps the
            // rows already shown.
            devList.clear();
            for(List respDevItem : respDevList)
            {
                ScanStatisticDevListData devItem = new ScanStatisticDevListData();
                devItem.setUid((String) respDevItem.get(0));
                devItem.setDevName((String) respDevItem.get(1));
                devItem.setAmountToday(Integer.parseInt((String) respDevItem.get(2)));
                devItem.setAmountThisMonth(Integer.parseInt((String) respDevItem.get(3)));
                devList.add(devItem);
            }
        }
    }

    private void findViews(View view) {
        if(devList == null) devList = new ArrayList<>();
        devListAdapter = new ScanStatisticDevListDataAdapter(getActivity(), devList);
        devListData = (ListView) view.findViewById(R.id.list_data);
        devListData.setAdapter(devListAdapter);

        // Reads the item from the adapter, so the position follows the current sort order. It
        // passes the uid as "suid", the name as "devName" and the string "true" as "dev".
        devListData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(QRGApplication.getSelf(), ScanStatisticActivity.class);
                ScanStatisticDevListData devItem = (ScanStatisticDevListData) devListAdapter.getItem(position);
                String uid = devItem.getUid();
                String devName = devItem.getDevName();
                intent.putExtra("suid", uid);
                intent.putExtra("dev", "true");
                intent.putExtra("devName", devName);
                startActivity(intent);
            }
        });

        devHead2 = (RelativeLayout) view.findViewById(R.id.dev_head_2);
        devHead3 = (RelativeLayout) view.findViewById(R.id.dev_head_3);
        devHead2.setClickable(true);
        devHead3.setClickable(true);
        devHead2.setOnClickListener(this);
        devHead3.setOnClickListener(this);

        devHead2Text = (TextView) view.findViewById(R.id.dev_head_2_text);
        devHead3Text = (TextView) view.findViewById(R.id.dev_head_3_text);
        devHead2Icon = (ImageView) view.findViewById(R.id.dev_head_2_icon);
        devHead3Icon = (ImageView) view.findViewById(R.id.dev_head_3_icon);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Util.i("clicked");
        if(id == devHead2.getId()) {
            clickDevHead("devHead2");
        } else if(id == devHead3.getId()) {
            clickDevHead("devHead3");
        }
    }

    /**
     * Flips the clicked column's own direction even when it was not active, then activates it.
     * Example: from the initial state, tapping the month header sets devHead3 to "desc" and
     * activates it, while devHead2 stays "asc".
     */
    private void clickDevHead(String devHeadIndex) {
        String currentState = orderState.get(devHeadIndex);
        if("asc".equals(currentState)) {
            orderState.put(devHeadIndex, "desc");
        } else if("desc".equals(currentState)) {
            orderState.put(devHeadIndex, "asc");
        }
        orderState.put("activate", devHeadIndex);
        updateDevList();
    }

    /**
     * Pairs each column key with its text and icon views so the loop can style them by key. After
     * the reset, the active column gets orange text and an active icon. The other column keeps
     * grey text and an inactive icon that still shows its own stored direction.
     */
    private void updateHeadDisplay() {
        Map headItem2 = new HashMap<>();
        headItem2.put("headText", devHead2Text);
        headItem2.put("headIcon", devHead2Icon);
        Map headItem3 = new HashMap<>();
        headItem3.put("headText", devHead3Text);
        headItem3.put("headIcon", devHead3Icon);
        Map<String, Map> headItems = new HashMap<String, Map>();
        headItems.put("devHead2", headItem2);
        headItems.put("devHead3", headItem3);
        resetHeadDisplay();
        for(String headItemKey : headItems.keySet()) {
            Map item = headItems.get(headItemKey);
            if(headItemKey.equals(orderState.get("activate"))) {
                ((TextView)item.get("headText")).setTextColor(0xFFFF9133);
                setActivateIcon((ImageView) item.get("headIcon"), orderState.get(headItemKey));
            } else {
                setInActivateIcon((ImageView) item.get("headIcon"), orderState.get(headItemKey));
            }
        }
    }

    /**
     * Any value other than "asc", including null, selects the up arrow. "asc" shows the down
     * arrow, matching the largest-first order that sortList gives it.
     */
    private void setActivateIcon(ImageView imageView, String sortType) {
        if("asc".equals(sortType)) {
            imageView.setImageResource(R.drawable.img_order_down_activate);
        } else {
            imageView.setImageResource(R.drawable.img_order_up_activate);
        }
    }

    private void setInActivateIcon(ImageView imageView, String sortType) {
        if("asc".equals(sortType)) {
            imageView.setImageResource(R.drawable.img_order_down_inactivate);
        } else {
            imageView.setImageResource(R.drawable.img_order_up_inactivate);
        }
    }

    /**
     * Greys both header texts so the previously active column loses its highlight. The icons set
     * here are replaced in the updateHeadDisplay loop.
     */
    private void resetHeadDisplay() {
        devHead2Text.setTextColor(0xFF989898);
        devHead3Text.setTextColor(0xFF989898);
        devHead2Icon.setImageResource(R.drawable.img_order_down_inactivate);
        devHead3Icon.setImageResource(R.drawable.img_order_down_inactivate);
    }

    /**
     * For "asc" the comparator returns r - l, which puts larger values first: comparing 3 with 7
     * gives 4, so 7 is placed before 3. Any other direction sorts smaller-first. Collections.sort
     * is stable, so equal counts keep their relative order.
     */
    private void sortList() {
        final String item = orderState.get("activate");
        final String type = orderState.get(item);
        Collections.sort(devList, new Comparator<ScanStatisticDevListData>() {
            @Override
            public int compare(ScanStatisticDevListData lhs, ScanStatisticDevListData rhs) {
                int l = getValue(lhs, item);
                int r = getValue(rhs, item);
                if("asc".equals(type))
                    return r - l;
                else
                    return l - r;
            }
        });
    }

    /**
     * An unknown key gives 0 for every row, so all rows compare equal and the order is left
     * unchanged.
     */
    private int getValue(ScanStatisticDevListData data, String item) {
        int result = 0;
        if("devHead2".equals(item)) {
            result = data.getAmountToday().intValue();
        } else if("devHead3".equals(item)) {
            result = data.getAmountThisMonth().intValue();
        }
        return result;
    }

}
