/*
 * Lists promotion activities fetched from the backend and opens the tapped one in
 * WebBrowserActivity. From onCreate on, mDatas is the same list the adapter holds, so each load
 * refills that list and notifies the adapter rather than replacing the list.
 */
package com.unicom.zing.qrgo.activities.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.activities.common.WebBrowserActivity;
import com.unicom.zing.qrgo.adapter.bespeak.PromotionAdapter;
import com.unicom.zing.qrgo.entities.bespeak.Promotion;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PromotionActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private List<Promotion> mDatas;
    private PromotionAdapter mAdapter;
    private ListView mPromotionListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);
        mDatas = new ArrayList<>();
        mAdapter = new PromotionAdapter(this, mDatas);
        mPromotionListView = getView(R.id.aty_promotion_ListView_item);
        mPromotionListView.setAdapter(mAdapter);
        mPromotionListView.setOnItemClickListener(this);
        getDatas();
    }

    private void getDatas() {
        HashMap<String, String> params = new HashMap<>();
        // Posts an empty parameter map and shows a progress dialog. The response's activities
        // entry is turned back into text and parsed as an array of Promotion.
        BackendService service = new BackendService(this).logTag(getClass().getSimpleName());
        service
                .parameters(params)
                .showProgressDialog(true)
                .callback(new BackendServiceCallback() {
                    @Override
                    protected void handleSuccess(Map<String, Object> response) {
                        List<Promotion> pmnGroup = JSON.parseArray(response.get("activities").toString(), Promotion.class);
                        Log.i("interface", pmnGroup.toString());
                        // Clearing and then using addAll keeps the adapter's list instance, so
                        // notifyDataSetChanged shows the new rows.
                        mDatas.clear();
                        mDatas.addAll(pmnGroup);
                        mAdapter.notifyDataSetChanged();
                    }
                })
                .post("xmas-ops/activity/all");
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mDatas directly, which matches the adapter built on that same list.
        Promotion p = mDatas.get(position);
        List<String> menus = new ArrayList<>();
        menus.add("share");
        menus.add("refresh");
        // The menu starts as share and refresh. A promotion whose generateCode is "1" also gets
        // qrtag, which gives ["share","refresh","qrtag"] as JSON. Calling equals on the literal
        // also copes with a null generateCode.
        if("1".equals(p.generateCode)){
            menus.add("qrtag");
        }
        final String menuJson = JSON.toJSONString(menus);
        Intent intent = new Intent(this, WebBrowserActivity.class);
        // The promotion URL is passed twice, as QR_VALUE and as URL. The other extras carry the
        // name, share image, SHARE_EDITABLE flag and SHARE_COPY value.
        intent.putExtra("QR_VALUE", p.actUrl);
        intent.putExtra("NAME", p.actName);
        intent.putExtra("URL", p.actUrl);
        intent.putExtra("SHARE_IMG", p.imgUrl);
        intent.putExtra("SHARE_EDITABLE", p.shareEditable);
        intent.putExtra("MENU_CONFIG", menuJson);
        intent.putExtra("SHARE_COPY", p.shareCopy);
        startActivity(intent);
    }
}
