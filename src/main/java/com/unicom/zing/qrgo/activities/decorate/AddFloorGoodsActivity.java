/*
 * Lets the user pick goods to add to a decoration floor and returns the selection to the activity
 * that started it. start() packs the allowed types and the ids already on the floor into the
 * intent. onCreate builds the empty list, and getNewGoods posts those two extras to the backend
 * and swaps the parsed goods into the adapter. On confirm, the selected items are gathered into
 * mAddedGoodsList and sent back as a JSON string under addedGoodsStr with RESULT_OK.
 */
package com.unicom.zing.qrgo.activities.decorate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.adapter.decorate.AddFloorGoodsAdapter;
import com.unicom.zing.qrgo.entities.decorate.FloorGoods;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 装修，新增商品楼层
 */

public class AddFloorGoodsActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = this.getClass().getSimpleName();
    /** Request code for startActivityForResult. */
    public static final int REQUEST_ADDED_GOODS = 11;

    private TextView mTitle;
    private TextView mOptBtn;
    private ImageView mGoBack;
    private ListView mGoodsListView;
    private Button mConfirmBtn;

    /**
     * The parsed server response replaces this reference, so the adapter must be given the new
     * list explicitly instead of relying on the list passed to its constructor.
     */
    private List<FloorGoods> mGoodsList;
    /**
     * Filled only in confirmAddGoods, from the items flagged as selected.
     */
    private List<FloorGoods> mAddedGoodsList;
    private AddFloorGoodsAdapter mAdapter;

    /**
     * goodsIds must not be null. It is sent as List.toString() rather than JSON, so ids a and b
     * travel as "[a, b]". The caller receives the result in onActivityResult under
     * REQUEST_ADDED_GOODS.
     */
    public static void start(Activity fromActivity, String limitTypes, List<String> goodsIds) {
        Intent intent = new Intent(fromActivity, AddFloorGoodsActivity.class);
        intent.putExtra("limitTypes", limitTypes);
        intent.putExtra("goodsIds", goodsIds.toString());
        fromActivity.startActivityForResult(intent, REQUEST_ADDED_GOODS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_add_floor_goods);
        init();
    }

    private void init() {
        findViews();
        mGoodsList = new ArrayList<>();
        mAddedGoodsList = new ArrayList<>();
        mTitle.setText("新增商品");
        mOptBtn.setVisibility(View.GONE);

        mGoBack.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);

        // The adapter starts with the empty list; getNewGoods hands it the server list later.
        mAdapter = new AddFloorGoodsAdapter(this,mGoodsList);
        mGoodsListView.setAdapter(mAdapter);
        // Called last so the views and the adapter all exist before the response callback uses
        // them.
        getNewGoods();
    }

    private void findViews() {
        mGoBack = (ImageView) findViewById(R.id.btn_left);
        mTitle = (TextView) findViewById(R.id.txt_title);
        mOptBtn = (TextView) findViewById(R.id.btn_right);
        mConfirmBtn = (Button) findViewById(R.id.confirm_button);
        mGoodsListView = (ListView) findViewById(R.id.goods_listview);
    }

    /**
     * 获取可新增的商品
     */
    private void getNewGoods(){
        // Forwards the two extras set by start() unchanged; if the activity was launched another
        // way, they are null.
        HashMap<String, String> parameters = new HashMap<>();
        Intent intent = getIntent();
        parameters.put("limitTypes", intent.getStringExtra("limitTypes"));
        parameters.put("goodsIds",intent.getStringExtra("goodsIds"));


        final BackendService service = new BackendService(this).logTag(this.getClass().getSimpleName());
        service.parameters(parameters).showProgressDialog(true).callback(new BackendServiceCallback() {
            @Override
            protected void handleSuccess(Map<String, Object> responseData) {
                // Requires a floorGoods entry in the response. Its text is parsed as a JSON array
                // of FloorGoods that replaces the list reference.
                mGoodsList = JSON.parseArray(responseData.get("floorGoods").toString(), FloorGoods.class);
                Log.e(TAG, "newGoodsListSize:" + mGoodsList.size());
                // Passes the new list because the adapter still holds the old empty one.
                mAdapter.notifyDataSetChanged(mGoodsList);
            }

        });
        service.post("xmas-ops/decorator/addOtherGoods");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Finishing without setResult hands the caller RESULT_CANCELED, so nothing is added.
            case R.id.btn_left:
                finish();
                break;
            case R.id.confirm_button:
                confirmAddGoods();
                break;
            default:
                break;
        }
    }

    private void confirmAddGoods(){

        // Reads the selection flag stored on each item; the list is not touched here.
        for(FloorGoods goods:mGoodsList){
            if(goods.getIsSelected()){
                mAddedGoodsList.add(goods);
            }
        }
        Log.e(TAG,"addedGoodsList:"+mAddedGoodsList.size());
        // With nothing selected, the screen stays open and no result is set, so the user must pick
        // at least one item or go back.
        if(mAddedGoodsList.size()!=0){
            Intent intent =new Intent();
            // The selected items travel back as one JSON array string.
            intent.putExtra("addedGoodsStr",JSON.toJSONString(mAddedGoodsList));
            setResult(RESULT_OK,intent);
            finish();
        }
    }
}
