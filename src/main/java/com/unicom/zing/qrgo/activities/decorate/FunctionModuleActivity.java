/*
 * Lets the user choose which of five fixed quick-link functions a page module shows, and saves
 * that choice. start() launches the screen for a result and passes pageId, moduleId and an
 * optional JSON string from an earlier save. init() creates the five FuncModule items unselected
 * and binds mFuncModList to the grid adapter. It then marks the selected ids, which come from the
 * server when no JSON was passed and from the JSON's "quickLinks" otherwise. Saving reads the
 * selection flags from the same shared list objects, posts the selected ids as editOption, and on
 * success returns that JSON to the caller as modifiedModuleData.
 */
package com.unicom.zing.qrgo.activities.decorate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.adapter.decorate.FunctionModuleAdapter;
import com.unicom.zing.qrgo.entities.decorate.FuncModule;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 功能选择主界面
 */
public class FunctionModuleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Resolves to the runtime class's simple name; used as the tag for the Log.e calls.
     */
    private final String TAG = this.getClass().getSimpleName();

    /* 功能模块列表 */
    private List<FuncModule> mFuncModList = new ArrayList<>();

    /* 功能模块对应的常量 */
    private static final String FUNC_CHOOSE_NUM = "1";                          // 选号入网
    /**
     * These ids are the strings exchanged under "quickLinks"; setFuncModuleList matches incoming
     * entries against them, and saveFuncModules sends back each selected item's id.
     */
    private static final String FUNC_PACKAGE_3G = "3";                          // 3G流量包
    private static final String FUNC_MORE_GOODS = "4";                          // 更多商品
    private static final String FUNC_ORDER_QUERY = "5";                         // 订单查询
    private static final String FUNC_CONTACT_INFO = "8";                        // 联系方式

    /**
     * Null means the caller passed no edited data, so the selection is fetched from the server;
     * otherwise it is JSON of the form {"quickLinks":[...]}, the same shape BackToInitPage
     * returns.
     */
    private String modifiedModuleData;                  // 正在编辑的模块数据

    private String mPageId;
    private String mModuleId;

    /**
     * Request code used by start(); the caller compares it in its onActivityResult to recognise
     * this screen's result.
     */
    public static final int REQUEST_DEC_FUNC_MODULE = 12;

    private ImageView mGoBack; // 返回
    private TextView mTitle; // 标题
    private TextView mOptBtn; // 功能模块编辑选项
    private FunctionModuleAdapter mAdapter;
    private Button mSaveBtn; // 保存
    private GridView mFuncModGridView;

    // 功能模块
    private FuncModule chooseNumFunc;           // 选号入网
    private FuncModule orderQueryFunc;          // 订单查询
    private FuncModule package3gFunc;           // 3G流量包
    private FuncModule contactInfoFunc;         // 联系方式
    private FuncModule moreGoodsFunc;           // 更多商品

    /**
     * 启动入口
     */
    public static void start(Activity fromActivity, String pageId, String moduleId, String modifiedModuleData) {
        // These extra keys are read back in init(); modifiedModuleData may be null.
        Intent intent = new Intent(fromActivity, FunctionModuleActivity.class);
        intent.putExtra("pageId", pageId);
        intent.putExtra("moduleId", moduleId);
        intent.putExtra("modifiedModuleData", modifiedModuleData);
        fromActivity.startActivityForResult(intent, REQUEST_DEC_FUNC_MODULE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_function_module);
        init();
    }

    private void init() {
        findViews();

        // 接收上一个页面传过来的pageId, moduleId, modifiedModuleData
        Intent intent = getIntent();
        mPageId = intent.getStringExtra("pageId");
        mModuleId = intent.getStringExtra("moduleId");
        modifiedModuleData = intent.getStringExtra("modifiedModuleData");

        // 设置标题
        mTitle.setText("功能模块");
        // The right-hand title button is hidden because this screen offers no extra option.
        mOptBtn.setVisibility(View.GONE);

        mGoBack.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);

        // The five module objects must exist before data is loaded, because setFuncModuleList
        // dereferences these fields directly.
        initFuncModules();
        // The adapter holds the same list instance, which stays empty until setFuncModuleList
        // fills it.
        mAdapter = new FunctionModuleAdapter(this, mFuncModList);
        mFuncModGridView.setAdapter(mAdapter);

        /* 获取列表数据 */
        getFuncModulesData();
    }

    private void findViews() {
        mGoBack = (ImageView) findViewById(R.id.btn_left);
        mTitle = (TextView) findViewById(R.id.txt_title);
        mOptBtn = (TextView) findViewById(R.id.btn_right);
        mSaveBtn = (Button) findViewById(R.id.save_button);
        mFuncModGridView = (GridView) findViewById(R.id.func_module_gridview);
    }

    /*
     * 初始化功能模块
     */
    private void initFuncModules() {
        // Every module starts unselected, with the last argument as its id; the display order is
        // set later in setFuncModuleList, not here.
        chooseNumFunc = new FuncModule(R.drawable.img_dec_chose_num, "选号入网", false, FUNC_CHOOSE_NUM);
        orderQueryFunc = new FuncModule(R.drawable.img_dec_order_query, "订单查询 ", false, FUNC_ORDER_QUERY);
        package3gFunc = new FuncModule(R.drawable.img_dec_package_3g, "3G流量包", false, FUNC_PACKAGE_3G);
        contactInfoFunc = new FuncModule(R.drawable.img_dec_contact_info, "联系方式", false, FUNC_CONTACT_INFO);
        moreGoodsFunc = new FuncModule(R.drawable.img_dec_more_goods, "更多商品", false, FUNC_MORE_GOODS);
    }

    /**
     * 获取功能模块列表数据
     */
    private void getFuncModulesData() {
        // Choosing the source here means a reopened screen shows the caller's last saved selection
        // without another request.
        if (modifiedModuleData == null) { // 尚未修改过或尚未保存
            getDataFromServer();
        } else { // 已经被修改过了
            getDataFromLocal();
        }
    }

    // 远端获取已选功能数据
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
                        // 从响应中获取已选功能列表数据并显示
                        List<String> selectedFuncArr = (List<String>) response.get("quickLinks");
                        // Assumes "quickLinks" is present and holds id strings; handleSuccess runs
                        // only after the post below has been answered.
                        setFuncModuleList(selectedFuncArr);
                        // The adapter's own overload takes the list, so the grid redraws with the
                        // now filled mFuncModList.
                        mAdapter.notifyDataSetChanged(mFuncModList);
                        Log.e(TAG, "requestedFuncList:" + response.get("quickLinks").toString());
                        Log.e(TAG, "size:" + selectedFuncArr.size());
                    }
                });

        // The request is sent only after the parameters and callback are set; the result arrives
        // asynchronously in handleSuccess.
        service.post("xmas-ops/decorator/showQuickLink");
    }

    // 本地获取已选功能数据
    private void getDataFromLocal() {
        // 从已修改的模块数据中获取已选功能列表数据并显示
        JSONObject localResponse = JSON.parseObject(modifiedModuleData);
        // Reads the key that saveFuncModules writes, so {"quickLinks":["1","5"]} marks the
        // choose-number and order-query modules.
        List<String> selectedFuncArr = (List<String>) localResponse.get("quickLinks");
        setFuncModuleList(selectedFuncArr);
        mAdapter.notifyDataSetChanged(mFuncModList);
        Log.e(TAG, "modifiedFuncList:" + localResponse.get("quickLinks").toString());
        Log.e(TAG, "size:" + selectedFuncArr.size());
    }

    /**
     * 将已选的功能列表数据存起来
     */
    private void setFuncModuleList(List<String> selectedFuncArr) {
        // 将已选的功能模块设置为勾中
        for (String str : selectedFuncArr) {
            // Ids that match no constant are ignored, and duplicates just set the flag again; this
            // loop only ever sets flags to true.
            switch (str) {
                case FUNC_CHOOSE_NUM: // 选号入网，将其设置为勾中
                    chooseNumFunc.setFuncSelected(true);
                    break;
                case FUNC_ORDER_QUERY: // 订单查询，将其设置为勾中
                    orderQueryFunc.setFuncSelected(true);
                    break;
                case FUNC_PACKAGE_3G: // 3G流量包，将其设置为勾中
                    package3gFunc.setFuncSelected(true);
                    break;
                case FUNC_MORE_GOODS: // 更多商品，将其设置为勾中
                    moreGoodsFunc.setFuncSelected(true);
                    break;
                case FUNC_CONTACT_INFO: // 联系方式，将其设置为勾中
                    contactInfoFunc.setFuncSelected(true);
                    break;
            }
        }

		/* 清空并重新添加功能列表数据 */
        mFuncModList.clear();
        // The grid order is fixed as choose number, order query, 3G, more goods, contact info (ids
        // 1, 5, 3, 4, 8), whatever order the ids arrived in.
        mFuncModList.add(chooseNumFunc);
        mFuncModList.add(orderQueryFunc);
        mFuncModList.add(package3gFunc);
        mFuncModList.add(moreGoodsFunc);
        mFuncModList.add(contactInfoFunc);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.save_button:
                /* 保存本次选择的模块 */
                saveFuncModules();
                break;
        }
    }

    // 保存功能列表数据
    private void saveFuncModules() {

        // 将要传送的模块列表数据抽出来并转换为字符串List
        List<String> confirmedFuncList = new ArrayList<>();
        // The list is walked in display order, so selecting contact info and choose number saves
        // ["1","8"].
        for (FuncModule funcModule : mFuncModList) {
            if (funcModule.isFuncSelected()) { // 正被选中，处于已选状态
                confirmedFuncList.add(funcModule.getFuncId());
            }
        }

        // 转换为需要传送的Map键值对类型
        final Map<String, List<String>> editMap = new HashMap<>();
        // The key matches the one getDataFromLocal reads, so the saved data can be fed back in
        // through start().
        editMap.put("quickLinks", confirmedFuncList);

        Log.e(TAG, "savedFuncModules:" + confirmedFuncList.toString());
        Log.e(TAG, "size:" + confirmedFuncList.size());

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("pageId", mPageId);
        parameters.put("moduleId", mModuleId);
        // editOption is the JSON text of editMap, for example {"quickLinks":["1","8"]}.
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

        // Sent only after the callback is attached; the screen closes only on success, through
        // BackToInitPage.
        service.post("xmas-ops/decorator/saveEditOption");
    }

    // 编辑模块，并返回到初始编辑页面
    private void BackToInitPage(Map<String, List<String>> editMap) {
        // 将编辑过的模块数据加载到intent中去
        Intent intent = new Intent();
        // This is the same JSON that was posted; passing it back into start() makes the screen
        // load from it rather than from the server.
        intent.putExtra("modifiedModuleData", JSON.toJSONString(editMap));
        setResult(RESULT_OK, intent);
        // setResult comes before finish so the caller receives RESULT_OK with the data.
        this.finish();
    }
}
