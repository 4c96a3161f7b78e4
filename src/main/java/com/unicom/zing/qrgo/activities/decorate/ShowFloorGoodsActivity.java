/*
 * Edits the product list of a goods module: it loads the list, lets the user prepend products
 * chosen in AddFloorGoodsActivity, then saves the final order. start() launches the screen for a
 * result with pageId, moduleId, moduleName and an optional JSON string from an earlier save.
 * Without that JSON, the list and mLimitTypes come from the server's "floorGoods" and
 * "limitTypes"; with it, they come from its "wrapgoods" and "limitTypes". Saving numbers the goods
 * by position, posts them under "wrapgoods", and returns JSON holding both keys plus the module
 * id.
 */
package com.unicom.zing.qrgo.activities.decorate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.adapter.decorate.ShowFloorGoodsAdapter;
import com.unicom.zing.qrgo.entities.decorate.FloorGoods;
import com.unicom.zing.qrgo.util.LogUtil;
import com.unicom.zing.qrgo.util.ShowGuide;
import com.unicom.zing.qrgo.util.Util;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;
import com.unicom.zing.qrgo.widget.DragSortListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 爆款内容编辑界面
 */

public class ShowFloorGoodsActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Kept so the server callback can build ShowGuide, where `this` would be the anonymous
     * callback rather than the activity.
     */
    private Context context;

    /* 爆款商品列表 */
    private List<FloorGoods> mGoodsList = new ArrayList<>();
    /**
     * Holds only the batch returned by the latest add-goods result.
     */
    private List<FloorGoods> mAddedGoodsList = new ArrayList<>();
    /**
     * Read from the server or the edited JSON, forwarded to AddFloorGoodsActivity, and written
     * back into the returned data; not interpreted here.
     */
    private String mLimitTypes;

    /**
     * Null means load from the server; otherwise it is JSON with "limitTypes" and "wrapgoods", as
     * produced by BackToInitPage.
     */
    private String modifiedModuleData;                  // 正在编辑的模块数据

    private String mPageId;
    private String mModuleId;
    private String mModuleName;

    /**
     * Request code 13, distinct from FunctionModuleActivity's 12, so a shared caller can tell the
     * two results apart.
     */
    public static final int REQUEST_DEC_FLOOR_GOODS = 13;

    private ImageView mGoBack; // 返回
    private TextView mTitle; // 标题
    private TextView mOptBtn; // 新增商品
    private ShowFloorGoodsAdapter mAdapter;
    private Button mSaveBtn; // 保存
    private DragSortListView mGoodsListView;

    /**
     * 启动入口
     */
    public static void start(Activity fromActivity, String pageId, String moduleId, String moduleName, String modifiedModuleData) {
        Intent intent = new Intent(fromActivity, ShowFloorGoodsActivity.class);
        intent.putExtra("pageId", pageId);
        intent.putExtra("moduleId", moduleId);
        intent.putExtra("moduleName", moduleName);
        intent.putExtra("modifiedModuleData", modifiedModuleData);
        fromActivity.startActivityForResult(intent, REQUEST_DEC_FLOOR_GOODS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_floor_goods);
        // Set before init() so the asynchronous server callback can use it.
        context = this;
        init();
    }

    private void init() {
        findViews();

        // 接收上一个页面传过来的pageId, moduleId, moduleName, modifiedModuleData
        Intent intent = getIntent();
        mPageId = intent.getStringExtra("pageId");
        mModuleId = intent.getStringExtra("moduleId");
        mModuleName = intent.getStringExtra("moduleName");
        modifiedModuleData = intent.getStringExtra("modifiedModuleData");

        // 设置标题
        mTitle.setText(mModuleName);
        mOptBtn.setText("新增商品");

        mOptBtn.setOnClickListener(this);
        mGoBack.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);

        // The adapter starts with the empty initial list; the loaders later replace mGoodsList and
        // hand the new instance over through notifyDataSetChanged(list).
        mAdapter = new ShowFloorGoodsAdapter(this, mGoodsList, mGoodsListView);
        mGoodsListView.setAdapter(mAdapter);

        /* 获取商品数据 */
        getFloorGoodsData();
    }

    private void findViews() {
        mGoBack = (ImageView) findViewById(R.id.btn_left);
        mTitle = (TextView) findViewById(R.id.txt_title);
        mOptBtn = (TextView) findViewById(R.id.btn_right);
        mSaveBtn = (Button) findViewById(R.id.save_button);
        mGoodsListView = (DragSortListView) findViewById(R.id.goods_listview);
    }

    /**
     * 获取爆款商品数据
     */
    private void getFloorGoodsData() {
        if (modifiedModuleData == null) { // 尚未修改过或尚未保存
            getDataFromServer();
        } else { // 已经被修改过了
            getDataFromLocal();
        }
    }

    // 远端获取商品数据
    private void getDataFromServer() {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("pageId", mPageId);
        parameters.put("moduleId", mModuleId);

        BackendService service = new BackendService(this).logTag(getClass().getSimpleName());

        service.parameters(parameters)
                .showProgressDialog(true)
                .callback(new BackendServiceCallback() {
                    // 请求成功处理
                    @Override
                    protected void handleSuccess(Map<String, Object> response) {
                        // The guide overlay is shown only on the server path, not when loading
                        // local data.
                        new ShowGuide(context).showGuideShader("goodsFloor");
                        // 从响应中获取商品列表数据并显示
                        mLimitTypes = response.get("limitTypes").toString();
                        // The response value is turned back into text and parsed as FloorGoods,
                        // replacing the mGoodsList reference.
                        mGoodsList = JSON.parseArray(response.get("floorGoods").toString(), FloorGoods.class);
                        mAdapter.notifyDataSetChanged(mGoodsList);
                        LogUtil.e(TAG, "requestedGoodsList:" + response.get("floorGoods").toString());
                        LogUtil.e(TAG, "size:" + mGoodsList.size());
                    }
                });

        // Loading uses GET, while saving uses POST.
        service.get("xmas-ops/decorator/showGoods");
    }

    // 本地获取商品数据
    private void getDataFromLocal() {
        // 从已修改的模块数据中获取商品列表数据并显示
        Map<String, Object> localResponse = JSON.parseObject(modifiedModuleData, Map.class);
        // Local data uses the key "wrapgoods" rather than the server's "floorGoods", because that
        // is the key BackToInitPage writes.
        mLimitTypes = (String) localResponse.get("limitTypes");
        mGoodsList = JSON.parseArray(localResponse.get("wrapgoods").toString(), FloorGoods.class);
        mAdapter.notifyDataSetChanged(mGoodsList);
        LogUtil.e(TAG, "modifiedGoodsList:" + localResponse.get("wrapgoods").toString());
        LogUtil.e(TAG, "size:" + mGoodsList.size());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_right: // 进入新增商品页面
                goToAddGoods();
                break;
            case R.id.save_button:
                /* 保存本次编辑的商品 */
                saveFloorGoods();
                break;
        }
    }

    // 新增商品
    private void goToAddGoods() {
        // Current ids are passed so the add screen knows which goods are already in the list.
        List<String> goodsIds = new ArrayList<>();
        for (FloorGoods goods : mGoodsList) {
            goodsIds.add(goods.getGoodsId());
        }
        AddFloorGoodsActivity.start(this, mLimitTypes, goodsIds);
    }

    /**
     * 新增商品页面返回后将新增的商品加到列表前面
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code or a non-OK result code are ignored, so data is only
        // read after a confirmed add.
        if (AddFloorGoodsActivity.REQUEST_ADDED_GOODS == requestCode && RESULT_OK == resultCode) {
            String mAddedGoodsStr = data.getStringExtra("addedGoodsStr");
            mAddedGoodsList = JSON.parseArray(mAddedGoodsStr, FloorGoods.class);
            Util.i("addedGoodsList:" + mAddedGoodsStr);
            Util.i("size:" + mAddedGoodsList.size());
            // New goods go to the front: [A,B] plus an added [C] becomes [C,A,B].
            mGoodsList.addAll(0, mAddedGoodsList);
            mAdapter.notifyDataSetChanged(mGoodsList);
        }
    }

    // 保存模块数据
    private void saveFloorGoods() {
        // 按当前顺序设置商品序号
        for (int i = 0; i < mGoodsList.size(); i++) {
            // The index is the position as a string, so after reordering the third item gets "2".
            mGoodsList.get(i).setGoodsIndex(i + "");
        }

        // 转换为需要传送的Map键值对类型
        final Map<String, Object> editMap = new HashMap<>();
        // The map holds the list itself; it is turned into JSON at the editOption step below.
        editMap.put("wrapgoods", mGoodsList);

        Log.e(TAG, "size:" + mGoodsList.size());

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("pageId", mPageId);
        parameters.put("moduleId", mModuleId);
        parameters.put("editOption", JSON.toJSONString(editMap));

        BackendService service = new BackendService(this).logTag(getClass().getSimpleName());

        service.parameters(parameters)
                .showProgressDialog(true)
                .callback(new BackendServiceCallback() {
                    // 保存成功处理
                    @Override
                    protected void handleSuccess(Map<String, Object> response) {
                        // 返回到初始编辑界面
                        BackToInitPage(editMap);
                    }
                });

        // The screen closes only from the success callback, so a failed save leaves the user on
        // the page.
        service.post("xmas-ops/decorator/saveEditOption");
    }

    // 编辑模块，并返回到初始编辑页面
    private void BackToInitPage(Map<String, Object> editMap) {
        Intent intent = new Intent();
        // limitTypes is added only to the returned data, after the save; the posted editOption
        // held only "wrapgoods".
        editMap.put("limitTypes", mLimitTypes);
        // Unlike FunctionModuleActivity, this also returns the module id with the result.
        intent.putExtra("modifiedModuleId", mModuleId);
        intent.putExtra("modifiedModuleData", JSON.toJSONString(editMap));
        setResult(RESULT_OK, intent);
        this.finish();
    }
}
