/*
 * Shows the home page decoration plan returned by the backend and collects the user's edits to its
 * sections before saving them. getDecInitData loads the plan. showData then splits its modules
 * into the banner, the quick link section and the floors shown in the list, and mounts the simple
 * or standard banner fragment according to the page type. Floors, the function section and the
 * banner each open their own editor, and every edit that comes back is stored in modifiedMap under
 * its module id. savePlan posts the page id with the keys of that map, which are the edited module
 * ids, and closes the screen on success.
 */
package com.unicom.zing.qrgo.activities.decorate;

import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.adapter.decorate.DecorateModuleAdapter;
import com.unicom.zing.qrgo.entities.decorate.DecorateModule;
import com.unicom.zing.qrgo.fragments.decorate.HomepageBannerFragment;
import com.unicom.zing.qrgo.fragments.decorate.HomepageBannerSimpleFragment;
import com.unicom.zing.qrgo.fragments.decorate.HomepageBannerStandardFragment;
import com.unicom.zing.qrgo.util.ShowGuide;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;
import com.unicom.zing.qrgo.widget.IOSStyleDialog;
import com.unicom.zing.qrgo.widget.ScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 装修，首页配置首页
 */

public class DecorateInitPageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, HomepageBannerFragment.OnBannerEditReturnListener {

    private final String TAG = this.getClass().getSimpleName();

    /**
     * These are page types as sent in pageType. Any other value mounts no banner fragment and
     * leaves the function section's visibility unchanged.
     */
    private static final String DECORATE_SIMPLE_PAGE = "0";
    private static final String DECORATE_STANDARD_PAGE = "1";
    //普通首页和标准首页的banner和快捷链接固定的版块定义
    private static final String MODULE_DEF_BANNER_SIMPLE = "m_om1_i_banner";
    private static final String MODULE_DEF_QUICK_LINK_SIMPLE = "m_om1_i_qlink";
    private static final String MODULE_DEF_BANNER_STANDARD = "m_msgo_i_banner";
    private static final String MODULE_DEF_QUICK_LINK_STANDARD = "m_msgo_i_qlink";

    private RelativeLayout mHasDecorateBg;//有装修计划的固定背景
    private ImageView mNoDecorateBg;//没有装修计划的固定背景
    private TextView mTitle;//页面标题
    private TextView mOptBtn;//标题栏右侧按钮
    private ImageView mGoBack;
    private Button mSavePlanBtn;
    private RelativeLayout mAttentionLay;//该布局展示下次发布时间
    private TextView mAttentionText;//该条text展示下次发布时间
    private RelativeLayout mFuncModuleRel;//该布局整个包含banner下的功能版块（标准装修下才能看到）
    private String mBannerModuleId;//banner的版块id
    private String msgAssistFlag;//当前用户是否正在装修
    private RelativeLayout mFuncModuleLay;//该布局可点击跳转到功能版块的编辑页
    private TextView mFuncModuleHasModified;//有修改则显示该text
    private String mFuncModuleId;//功能版块id
    private ScrollListView mDecModuleListView;//版块展示列表

    private String mNextPlanTime;//下次发布时间
    private String mPageType;//首页类型
    private String mPageId;

    /**
     * Index 0 holds the simple banner and index 1 the standard one, and showData picks a fragment
     * by that order.
     */
    private List<HomepageBannerFragment> fragments = new ArrayList<>();
    /**
     * Replaced by the parsed pageLayout in formatData.
     */
    private List<DecorateModule> mGetDecModuleList = new ArrayList<>();//原始获得的版块列表
    /**
     * Only appended to; showData fills it once per load started from init.
     */
    private List<DecorateModule> mShowDecModuleList = new ArrayList<>();//过滤了banner和功能版块后的展示列表

    private DecorateModuleAdapter mAdapter;

    private String myBannerListStr; //从服务端获得的原始下发展示图片组成的json字符串
    private int mClickedFloorPosition;//当前点击的楼层的位置
    /**
     * Keyed by module id, so a later edit of the same module overwrites the earlier data. Its key
     * set is what savePlan sends.
     */
    private Map<String, String> modifiedMap = new HashMap<>();//被编辑的楼层


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_decorate_init_page);

        init();
    }

    private void init() {
        findViews();
        // Both fragments are created up front, and their list positions match the page type check
        // in showData.
        HomepageBannerSimpleFragment simpleFragment = new HomepageBannerSimpleFragment();
        HomepageBannerStandardFragment standardFragment = new HomepageBannerStandardFragment();
        fragments.add(simpleFragment);
        fragments.add(standardFragment);

        mTitle.setText("二次装修");
        mOptBtn.setVisibility(View.GONE);
        mGoBack.setOnClickListener(this);
        mFuncModuleLay.setOnClickListener(this);
        mSavePlanBtn.setOnClickListener(this);
        mDecModuleListView.setOnItemClickListener(this);

        mAdapter = new DecorateModuleAdapter(this,mShowDecModuleList);
        mDecModuleListView.setAdapter(mAdapter);
        // Loaded last, after the adapter is attached, because the response fills the list through
        // it.
        getDecInitData();
    }

    private void findViews() {
        mHasDecorateBg = (RelativeLayout)findViewById(R.id.bg_has_decorate);
        mNoDecorateBg = (ImageView)findViewById(R.id.bg_no_decorate);
        mGoBack = (ImageView) findViewById(R.id.btn_left);
        mTitle = (TextView) findViewById(R.id.txt_title);
        mOptBtn = (TextView) findViewById(R.id.btn_right);
        mSavePlanBtn = (Button)findViewById(R.id.save_plan_button);
        mAttentionLay = (RelativeLayout) findViewById(R.id.attention_text_lay);
        mFuncModuleRel = (RelativeLayout)findViewById(R.id.func_module_rel);
        mFuncModuleLay = (RelativeLayout)findViewById(R.id.func_module_lay);
        mAttentionText = (TextView)findViewById(R.id.attention_text);
        mFuncModuleHasModified = (TextView)findViewById(R.id.text_has_modified);
        mDecModuleListView = (ScrollListView)findViewById(R.id.goods_module_listview);
    }

    /**
     * 获得装修数据
     */
    private void getDecInitData() {

        BackendService service = new BackendService(this).logTag(this.getClass().getSimpleName());
        // No progress dialog is shown while loading. Here only onCommonBizFailure switches to the
        // no-plan background.
        service.showProgressDialog(false).callback(new BackendServiceCallback() {
            @Override
            protected void handleSuccess(Map<String, Object> responseData) {
                showData(responseData);
            }

            @Override
            protected void onCommonBizFailure(String responseStr) {
                showErrorPage();
            }
        });

        service.get("xmas-ops/decorator/init");
    }

    /**
     * 加载失败
     */
    private void showErrorPage() {
        mHasDecorateBg.setVisibility(View.GONE);
        mNoDecorateBg.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化装修数据界面显示
     * @param responseData
     */
    private void showData(Map<String, Object> responseData) {

        // Must run first, because the loop below reads the module list that formatData sets.
        formatData(responseData);

        // Sorts each module by its definition. Either banner definition records the banner id,
        // either quick link definition records the function section id, and every other module
        // becomes a listed floor. For example, a layout of m_msgo_i_banner, m_msgo_i_qlink and one
        // floor yields a single list row. If several modules share a banner or quick link
        // definition, the id of the last one wins.
        for (DecorateModule module : mGetDecModuleList) {
            String moduleDef = module.getModuleDef();
            if (!MODULE_DEF_BANNER_SIMPLE.equals(moduleDef) && !MODULE_DEF_BANNER_STANDARD.equals(moduleDef)) {
                if (!MODULE_DEF_QUICK_LINK_SIMPLE.equals(moduleDef) && !MODULE_DEF_QUICK_LINK_STANDARD.equals(moduleDef)) {
                    mShowDecModuleList.add(module);
                } else {
                    mFuncModuleId = module.getModuleId();
                }
            } else {
                mBannerModuleId = module.getModuleId();
            }
        }

        mAdapter.notifyDataSetChanged(mShowDecModuleList);


        HomepageBannerFragment fragment = null;
        FragmentTransaction transaction = null;
        ShowGuide mShowDecorateGuide = new ShowGuide(this);

        if (DECORATE_SIMPLE_PAGE.equals(mPageType)) {
            fragment = fragments.get(0);
            mFuncModuleRel.setVisibility(View.GONE);
            mShowDecorateGuide.showGuideShader("initSimple");//普通首页
        } else if (DECORATE_STANDARD_PAGE.equals(mPageType)) {
            fragment = fragments.get(1);
            mFuncModuleRel.setVisibility(View.VISIBLE);
            mShowDecorateGuide.showGuideShader("initStandard");//标准首页
        }

        // commit() only schedules the replace, so the setters may run before the fragment is
        // attached. Any exception here returns early, which skips the notice, the busy dialog and
        // the background switch below.
        if(null != fragment){
            try{
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.img_banner_lay, fragment);
                transaction.commit();
                fragment.setBanners(myBannerListStr);
                fragment.setPageId(mPageId);
                fragment.setModuleId(mBannerModuleId);
            } catch (Exception e){
                return;
            }
        }

        // isNotBlank treats an empty or whitespace-only time as absent and hides the notice.
        if (StringUtils.isNotBlank(mNextPlanTime)) {
            mAttentionText.setText("友情提示："+ mNextPlanTime + "有新版本发布，注意时间哦～");
            mAttentionLay.setVisibility(View.VISIBLE);
        } else {
            mAttentionLay.setVisibility(View.GONE);
        }

        // A flag of "1" shows the is_decorating message, and its one button closes this screen.
        // The rest of showData still runs behind the dialog.
        if("1".equals(msgAssistFlag)){
            IOSStyleDialog.Builder builder =new IOSStyleDialog.Builder(this);
            builder.setMessage(R.string.is_decorating);
            builder.setRightButton(R.string.i_know, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.create().show();
        }

        // Reached after a successful load, unless the fragment step threw.
        mNoDecorateBg.setVisibility(View.GONE);
        mHasDecorateBg.setVisibility(View.VISIBLE);
    }

    private void formatData(Map<String, Object> responseData){
        // Every key must be present in the response, because calling toString on a missing entry
        // throws inside the success handler.
        mNextPlanTime = responseData.get("nextPlanTime").toString();
        mPageType = responseData.get("pageType").toString();
        mPageId = responseData.get("pageId").toString();
        msgAssistFlag = responseData.get("msgAssistFlag").toString();
        myBannerListStr = responseData.get("bannerData").toString();
        // pageLayout is parsed as a JSON array of DecorateModule.
        mGetDecModuleList = JSON.parseArray(responseData.get("pageLayout").toString(), DecorateModule.class);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.func_module_lay:
                goToFuncModuleDec();
                break;
            case R.id.save_plan_button:
                savePlan();
                break;
            default:
                break;
        }
    }

    /**
     * 当前首页上的功能版块的装修
     */
    private void goToFuncModuleDec() {
        // Passes any edit already made so the editor can reopen with it; the value is null if the
        // section has not been edited.
        String modifiedModuleData = modifiedMap.get(mFuncModuleId);
        FunctionModuleActivity.start(this,mPageId,mFuncModuleId,modifiedModuleData);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Remembered so that onActivityResult can mark the same row when the floor editor returns.
        mClickedFloorPosition = position;

        DecorateModule decorateModule = (DecorateModule)mDecModuleListView.getAdapter().getItem(position);
        String modifiedModuleData = modifiedMap.get(decorateModule.getModuleId());
        ShowFloorGoodsActivity.start(this,mPageId,decorateModule.getModuleId(),decorateModule.getModuleName(),modifiedModuleData);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled editor changes nothing. For any OK result, both request codes are checked in
        // turn, and the save button gets its active background afterwards whichever code matched.
        if (RESULT_OK == resultCode) {
            //功能版块的编辑页返回
            if (requestCode == FunctionModuleActivity.REQUEST_DEC_FUNC_MODULE) {
                mFuncModuleHasModified.setVisibility(View.VISIBLE);
                // The key is mFuncModuleId, which stays null when the layout had no quick link
                // module; a HashMap accepts a null key.
                modifiedMap.put(mFuncModuleId, data.getStringExtra("modifiedModuleData"));
            }
            //楼层商品的编辑页返回
            if(requestCode == ShowFloorGoodsActivity.REQUEST_DEC_FLOOR_GOODS){
                String modifiedModuleId = data.getStringExtra("modifiedModuleId");
                String modifiedModuleData = data.getStringExtra("modifiedModuleData");
                // Finds the row by the stored position rather than by modifiedModuleId, so this
                // relies on the list staying unchanged while the editor is open.
                DecorateModule decorateModule = (DecorateModule)mDecModuleListView.getAdapter().getItem(mClickedFloorPosition);
                decorateModule.setHasModified(true);
                // The no-argument refresh redraws the rows so the hasModified change is shown.
                mAdapter.notifyDataSetChanged();
                modifiedMap.put(modifiedModuleId,modifiedModuleData);
            }
            mSavePlanBtn.setBackgroundResource(R.drawable.bg_btn_active_ff9133);
        }
    }

    private void savePlan() {

        // With no edits, the button does nothing.
        if(!modifiedMap.isEmpty()){
           // Only the ids are sent, as a JSON array string such as ["m1","m2"] in HashMap order;
           // the edited data held in the map values is not part of this request.
           List<String> moduleIds = new ArrayList<>();
            for(String moduleId:modifiedMap.keySet()){
                moduleIds.add(moduleId);
            }
            HashMap<String,String> parameters = new HashMap<>();
            parameters.put("pageId",mPageId);
            parameters.put("moduleIds",JSON.toJSONString(moduleIds));

            final BackendService service = new BackendService(this).logTag(this.getClass().getSimpleName());
            service.parameters(parameters).showProgressDialog(true).callback(new BackendServiceCallback() {
                @Override
                protected void handleSuccess(Map<String, Object> responseData) {
                    Log.i(TAG,"decorate plan is saved!");
                    // The screen closes only after the save succeeds.
                    finish();
                }

            });
            service.post("xmas-ops/decorator/savePlan");
        }
    }

    @Override
    public void onBannerEditReturn(String modifiedData) {
        // Banner edits arrive through the fragment listener rather than through onActivityResult,
        // and are keyed by the banner id found in showData.
        modifiedMap.put(mBannerModuleId, modifiedData);
        mSavePlanBtn.setBackgroundResource(R.drawable.bg_btn_active_ff9133);
    }
}
