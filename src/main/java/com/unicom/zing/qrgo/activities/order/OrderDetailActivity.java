/*
 * Shows one order, fetched by the id passed in the launching intent, and lets the user act on it.
 * onCreate sets up the data binding, the image loader, the views and the listeners in that order,
 * then requests the detail. A successful load turns the "orderDetail" entry into OrderDetailData,
 * binds it, fills the views by hand and posts a RefreshOrderMessage so other screens can update.
 * Actions either reload the whole order (cancel with a reason, finish, confirm receipt) or patch
 * the shown status in place (handleOrder). PartUIController holds the observable flag that the
 * layout binds to decide whether the cancel-reason form is shown.
 */
package com.unicom.zing.qrgo.activities.order;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.unicom.zing.qrgo.LayoutViews.orderViews.OrderEntry;
import com.unicom.zing.qrgo.LayoutViews.orderViews.OrderGoodDetailView;
import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.activities.common.Interface.Action1;
import com.unicom.zing.qrgo.adapter.OrderExpressAdapter;
import com.unicom.zing.qrgo.databinding.ActivityOrderDetailBinding;
import com.unicom.zing.qrgo.entities.order.OrderDetailData;
import com.unicom.zing.qrgo.entities.order.OrderExpDetailData;
import com.unicom.zing.qrgo.eventBusMessage.RefreshOrderMessage;
import com.unicom.zing.qrgo.util.ImageUtil;
import com.unicom.zing.qrgo.util.Util;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;
import com.unicom.zing.qrgo.widget.IOSStyleDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
    //region Constants
    public static final String FROM_ACTIVITY_KEY = "com.unicom.zing.qrgo.activities.order.OrderDetailActivity.fromActivity";
    /**
     * Intent extra holding the order id; onCreate reads it and every request sends it or the id
     * from the loaded data.
     */
    public static final String ORDER_ID_KEY = "com.unicom.zing.qrgo.activities.order.OrderDetailActivity.orderId";
    /**
     * Key of the boolean in this class's private SharedPreferences that records whether the
     * scanner tip may still be shown; a missing value counts as true.
     */
    public static final String IS_SHOW_SCANNER_TIP = "OrderDetailActivity.first_start_from_captureActivity";

    //endregion

    //region Views
    private ImageButton mBackImageButton;
    /**
     * The status row; only handleOrder writes to it directly, because a full reload goes through
     * the binding instead.
     */
    private OrderEntry mOrderStatusOrderEntry;
    private OrderEntry mOrderExpressTraceOrderEntry;
    private OrderEntry mCardIdOrderEntry;
    private OrderEntry mOrderExpressNoOrderEntry;
    private ImageView mGoodPhotoImageView;
    private ImageView mIcoArrow;
    private RelativeLayout mExpressTraceLayout;
    private LinearLayout mExpressDetailLayout;
    private LinearLayout mGoodInfoLayout;
    private ListView mExpDetailListView;
    private LinearLayout mOrderHandleContainer;
    private Button mOrderUnableToHandleBtn;
    private Button mOrderSuccessfullyHandledBtn;
    private View mBackReasonFormView;
    private EditText mBackReasonText;
    private CheckBox mBackReasonItem1;
    private CheckBox mBackReasonItem2;
    private FrameLayout mScannerTipLayout;
    //endregion

    //region Fields, Literals

    private String mOrderId;
    private ImageLoaderConfiguration config;
    private DisplayImageOptions options;
    private List<OrderExpDetailData> mExpDetailList;
    private OrderExpressAdapter mAdapter;
    /**
     * Tracks whether the express detail list is open, so showOrHideExpDetail knows which way to
     * turn the arrow.
     */
    private Boolean isExpDetailShown = false;
    /**
     * Order state from the last load; handleOrder sends it as "orderState".
     */
    private String mOrderState;
    /**
     * Last loaded order; stays null until the first detail request succeeds, and the action
     * handlers read its id and state.
     */
    private OrderDetailData data;
    /**
     * Attribute rows added by the last addAttrInfoView call, kept so the next load can remove
     * exactly those rows.
     */
    private List<View> mAttrViews = new ArrayList<>();

    /**
     * Observable flag holder handed to the binding; showOrHideBackReasonForm is the only code here
     * that changes it.
     */
    private PartUIController partUIController;

    private ActivityOrderDetailBinding binding;

    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The binding inflates the layout, so every findViewById in findViews depends on this call
        // running first.
        binding = DataBindingUtil.setContentView(this,R.layout.activity_order_detail);

        partUIController = new PartUIController();
        binding.setPartUiController(partUIController);

        // Null when the extra is missing; the value is then sent as is in the detail and
        // handleOrder requests.
        mOrderId = getIntent().getStringExtra(OrderDetailActivity.ORDER_ID_KEY);

        mExpDetailList = new ArrayList<>();

        // The image loader must be set up here, before setDataToView can call displayImage.
        initConfig();
        findViews();
        // Must follow findViews, because every listener is attached to a field that findViews
        // assigns.
        bindEvent();
        GetDatas();
    }

    private void bindEvent() {
        mBackImageButton.setOnClickListener(this);
        mOrderUnableToHandleBtn.setOnClickListener(this);
        mOrderSuccessfullyHandledBtn.setOnClickListener(this);
        mExpressTraceLayout.setOnClickListener(this);

        // The dimmed container around the cancel form closes it on any touch event other than
        // ACTION_DOWN. A tap delivers DOWN and then UP, so the UP closes the form. Returning true
        // consumes every event, so views behind the container get none.
        getView(R.id.aty_orderDetail_LinearLayout_chargeBackReasonFormContainer).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction()!= MotionEvent.ACTION_DOWN){
                    showOrHideBackReasonForm(false);
                }
                return true;
            }
        });

        // Focusing the free-text reason clears and re-enables both preset reasons, so the text and
        // a checkbox are never chosen together. Losing focus hides the keyboard.
        mBackReasonText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    mBackReasonItem1.setChecked(false);
                    mBackReasonItem1.setEnabled(true);
                    mBackReasonItem2.setChecked(false);
                    mBackReasonItem2.setEnabled(true);
                }else {
                    hideKeybroad(v);
                }
            }
        });

        // The scanner tip consumes all touches, so the screen under it cannot be used until the
        // tip's own button hides it in onClick.
        mScannerTipLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Touches on the form itself drop focus from the reason text and hide the keyboard.
        // Because the child consumes them, the container listener above never sees them, so
        // tapping inside the form does not close it.
        mBackReasonFormView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mBackReasonText.clearFocus();
                hideKeybroad(mBackReasonText);
                return true;
            }
        });

        mBackReasonItem1.setOnCheckedChangeListener(this);
        mBackReasonItem2.setOnCheckedChangeListener(this);
    }

    private void findViews() {

        mBackImageButton = (ImageButton) findViewById(R.id.head_title_imagebutton_leftside);

        mOrderStatusOrderEntry = (OrderEntry) findViewById(R.id.order_detail_orderentry_orderstatus);
        mOrderExpressTraceOrderEntry = (OrderEntry) findViewById(R.id.order_detail_orderentry_express_trace);
        mOrderExpressNoOrderEntry = (OrderEntry) findViewById(R.id.order_detail_orderentry_express_no);
        mCardIdOrderEntry = (OrderEntry) findViewById(R.id.order_detail_orderentry_netcardid);

        mGoodPhotoImageView = (ImageView) findViewById(R.id.order_detail_imageview_goodicon);

        mGoodInfoLayout = (LinearLayout) findViewById(R.id.order_detail_linearLayout_goodinfolayout);

        mExpressTraceLayout = (RelativeLayout) findViewById(R.id.order_detail_relativeLayout_express_trace);
        mExpressDetailLayout = (LinearLayout) findViewById(R.id.order_detail_linearLayout_express_detail);

        mIcoArrow = (ImageView) findViewById(R.id.ico_arrow);
        mExpDetailListView = (ListView) findViewById(R.id.listview_exp_detail);

        mOrderHandleContainer = (LinearLayout) findViewById(R.id.linearyLayout_order_handle);
        mOrderUnableToHandleBtn = (Button) findViewById(R.id.button_unable_to_handle);
        mOrderSuccessfullyHandledBtn = (Button) findViewById(R.id.button_successfully_handled);

        mBackReasonFormView = getView(R.id.aty_orderDetail_LinearLayout_chargeBackReasonForm);
        // The form starts pushed down by its own height, which is the same starting offset that
        // showOrHideBackReasonForm animates from when it opens the form.
        mBackReasonFormView.setTranslationY(getResources().getDimension(R.dimen.orderDetailBackReason_height));
        mBackReasonText = (EditText) getView(R.id.aty_orderDetail_EditText_backReasonText);
        mBackReasonItem1 = (CheckBox) getView(R.id.aty_orderDetail_CheckBox_backReason_1);
        mBackReasonItem2 = (CheckBox) getView(R.id.aty_orderDetail_CheckBox_backReason_2);
        mScannerTipLayout = (FrameLayout) getView(R.id.order_detail_FrameLayout_scannerTip);
    }

    /**
     * Loads the order detail. Only a reload after confirming receipt passes true, which shows the
     * one-time scanner tip. The uid comes from the "userInfo" shared info map.
     */
    private void GetDatas(final boolean isShowScannerTipEnable) {
        Map<String, String> parames = new HashMap<>();
        parames.put("uid", ((QRGApplication) getApplication()).getSharedInfo("userInfo").get("uid"));
        parames.put("orderId", mOrderId);

        BackendService service = new BackendService(this);
        service.logTag(this.getClass().getSimpleName())
                .parameters(parames)
                .showProgressDialog(true)
                .callback(new BackendServiceCallback() {
                    @Override
                    protected void handleSuccess(Map<String, Object> data) {
                        setDataToView(data);
                    }

                    @Override
                    protected void onFinish() {
                        super.onFinish();
                        // The tip check sits in onFinish rather than handleSuccess. The preference
                        // is written as false with commit when the tip is first shown, so later
                        // loads skip it.
                        if (isShowScannerTipEnable){
                            SharedPreferences spf = getSharedPreferences(OrderDetailActivity.class.getName(), MODE_PRIVATE);
                            boolean isShowScanner =  spf.getBoolean(IS_SHOW_SCANNER_TIP,true);
                            if (isShowScanner){
                                mScannerTipLayout.setVisibility(View.VISIBLE);
                                spf.edit().putBoolean(IS_SHOW_SCANNER_TIP,false).commit();
                            }
                        }
                    }
                });
        service.post("xmas-stats/order/detail");

    }

    private void GetDatas(){
        GetDatas(false);
    }

    /**
     * The response's "orderDetail" value is turned back into a JSON string and parsed as
     * OrderDetailData; the bound fields update through binding.setData, and the other views are
     * filled by hand below.
     */
    private void setDataToView(Map<String, Object> data) {
        this.data = JSON.parseObject(data.get("orderDetail").toString(), OrderDetailData.class);
        binding.setData(this.data);

        EventBus.getDefault().post(new RefreshOrderMessage(this.data));

        mOrderState = this.data.getOrderState();
        // The condition reduces to a non-null, non-empty logistics list; otherwise the whole
        // express block is hidden.
        if (this.data.getLogisticsInfos() != null && !(this.data.getLogisticsInfos() != null && this.data.getLogisticsInfos().size() <= 0)) {
            mExpressTraceLayout.setVisibility(View.VISIBLE);

            String expressInfo = "";
            // Builds the express number text. For example, logistics name "X" and order "42" give
            // "(X)42". If the order number is empty, the row is not updated even when a name
            // exists.
            if (!TextUtils.isEmpty(this.data.getLogisticsName()))
                expressInfo = "(" + this.data.getLogisticsName() + ")";
            if (!TextUtils.isEmpty(this.data.getLogisticsOrder())) {
                expressInfo += this.data.getLogisticsOrder();
                mOrderExpressNoOrderEntry.setContent(expressInfo);
            }

            mExpDetailList = this.data.getLogisticsInfos();
            if (null != mExpDetailList && 0 != mExpDetailList.size()) {
                // The trace row shows the address of the first logistics entry, and the adapter
                // gets the full list for the expandable detail.
                mOrderExpressTraceOrderEntry.setContent(mExpDetailList.get(0).getAddress());
                mAdapter = new OrderExpressAdapter(this, mExpDetailList);
                mExpDetailListView.setAdapter(mAdapter);
            }
        } else {
            mExpressTraceLayout.setVisibility(View.GONE);
        }

        // Joins the net-in id and its type with full-width parentheses, e.g. id "A1" and type "B"
        // give "A1（B）".
        mCardIdOrderEntry.setContent(this.data.getNetInId() + "（" + this.data.getNetInType() + "）");

        ImageLoader.getInstance().displayImage(this.data.getGoodsPhoto(), mGoodPhotoImageView, options);

        addAttrInfoView(this.data.getAttrList());
    }

    /**
     * Rebuilds the key/value attribute rows. Rows from the previous load are removed first, so
     * repeated reloads do not stack duplicates. A null list leaves no rows. Each row is laid out
     * horizontally, with left-aligned content and full width.
     */
    private void addAttrInfoView(List<OrderDetailData.GoodKeyValue> list) {
        for (View old : mAttrViews) {
            mGoodInfoLayout.removeView(old);
        }
        mAttrViews.clear();
        if (list != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            for (OrderDetailData.GoodKeyValue k : list) {
                OrderGoodDetailView view = new OrderGoodDetailView(OrderDetailActivity.this);
                view.setOrientation(LinearLayout.HORIZONTAL);
                view.getContentTextView().setGravity(Gravity.LEFT);
                view.setLayoutParams(layoutParams);
                view.setName(k.getGoodsKey());
                view.setContent(k.getGoodsValue());
                mGoodInfoLayout.addView(view);
                mAttrViews.add(view);
            }
        }
    }

    /**
     * Initialises the shared ImageLoader and sets display options that cache images in memory and
     * on disk; setDataToView uses these options.
     */
    private void initConfig() {
        //UIL
        config = ImageUtil.getDefaultImageLoaderConfigBuilder().build();
        ImageLoader.getInstance().init(config);

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }

    @Override
    public void onClick(View v) {
        // Dispatches every click. bindEvent registers only the back button, the two action buttons
        // and the express row; the other ids are handled here as well.
        switch (v.getId()) {
            case R.id.order_detail_relativeLayout_express_trace:
                showOrHideExpDetail();
                break;
            case R.id.head_title_imagebutton_leftside: // 返回键
                finish();
                break;
            case R.id.button_unable_to_handle:
                // The button's tag selects the flow: "1" asks for confirmation and then cancels,
                // "3" opens the reason form, and any other tag does nothing.
                String btnTag = v.getTag().toString();
                if ("1".equals(btnTag)) {
                    dialog("点击确定，则进行退单\n确认要进行操作么？", "申请退单", v.getTag().toString());
                } else if ("3".equals(v.getTag().toString())) {
                    showOrHideBackReasonForm(true);
                }
                break;
            case R.id.button_successfully_handled:
                dialog("点击确定，则完成交易\n确认要进行操作么？", "成功办理", v.getTag().toString());
                break;
            case R.id.order_detail_ImageButton_try:
                mScannerTipLayout.setVisibility(View.GONE);
                break;
            case R.id.aty_orderDetail_ImageButton_claseBackReasonForm:
                showOrHideBackReasonForm(false);
                hideKeybroad(mBackReasonText);
                break;
            case R.id.aty_orderDetail_Button_complete:
                // The reason is taken by priority: first preset, then second preset, then the free
                // text. A blank or whitespace-only result shows a tip and leaves the form open.
                String backReasonText;
                if (mBackReasonItem1.isChecked()){
                    backReasonText = mBackReasonItem1.getText().toString();
                }else if (mBackReasonItem2.isChecked()){
                    backReasonText = mBackReasonItem2.getText().toString();
                }else {
                    backReasonText = mBackReasonText.getText().toString();
                }

                if (backReasonText == null || backReasonText.trim().length() == 0){
                    showTip("请选择或输入退单原因");
                    break;
                }

                // Sends the order's current state as "originState" together with the reason, then
                // closes the form without waiting for the response.
                Map<String, String> params = new HashMap<>();
                params.put("orderId", data.getOrderId());
                params.put("originState", data.getOrderState());
                params.put("cancelRemark", backReasonText);
                sendRequest(params, "xmas-stats/orderProcess/cancel","退单成功");
                showOrHideBackReasonForm(false);
                break;
            case R.id.aty_orderDetail_Button_confirmReceipt:
                // Confirm receipt is the only action that passes true, so its reload may show the
                // scanner tip.
                params = new HashMap<>();
                params.put("orderId", data.getOrderId());
                sendRequest(params,"xmas-stats/orderProcess/receiveConfirm",true, "收货成功");
                break;
            default:
                break;
        }

    }

    /**
     * Shared path for the actions that reload the order. On success it shows the given text and
     * sets the bound data's button tag to "-1", which matches neither "1" nor "3" in onClick or
     * dialog, so further taps do nothing until the reload replaces the data.
     */
    private void sendRequest(Map<String,String> params,String url,final boolean isShowScannerTipEnable, final String successText){
        BackendService service = new BackendService(this);
        service.parameters(params)
                .logTag(this.getClass().getSimpleName())
                .showProgressDialog(true)
                .callback(new BackendServiceCallback() {
                    @Override
                    protected void handleSuccess(Map<String, Object> data) {
                        showTip(successText);
                        OrderDetailActivity.this.data.setButtonTag("-1");
                        GetDatas(isShowScannerTipEnable);
                    }
                });
        service.post(url);
    }

    /**
     * Same as above, but the reload never shows the scanner tip.
     */
    private void sendRequest(Map<String,String> params,String url, final String successText){
        sendRequest(params, url,false, successText);
    }

    /**
     * Shows a confirm/cancel dialog, and the confirm button picks the action. doTip is checked
     * first: the cancel flow always sends processType "2". Otherwise tag "1" sends processType
     * "1", and tag "3" posts a finish request with the current id and state.
     */
    private void dialog(String message, final String doTip, final String btnTag) {
        IOSStyleDialog.Builder builder = new IOSStyleDialog.Builder(this);
        builder.setMessage(message);
        builder.setLeftButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if ("申请退单".equals(doTip)) {
                    handleOrder("2");
                }else if ("1".equals(btnTag)){
                    handleOrder("1");
                }else if ("3".equals(btnTag)){
                    Map<String, String> params = new HashMap<>();
                    params.put("orderId", OrderDetailActivity.this.data.getOrderId());
                    params.put("originState", OrderDetailActivity.this.data.getOrderState());
                    sendRequest(params, "xmas-stats/orderProcess/finish", "订单已完成");
                }
            }
        });
        builder.setRightButton("取消", null);
        builder.create().show();
    }

    /**
     * Processes the order in place instead of reloading. The request uses GET and sends the id
     * from the intent and the state from the last load. On success it hides the action buttons and
     * replaces the status text with "orderStateDesc".
     */
    private void handleOrder(String processType) {
        Map<String, String> parames = new HashMap<>();
        parames.put("orderId", mOrderId);
        parames.put("orderState", mOrderState);
        parames.put("processType", processType);

        BackendService service = new BackendService(this);
        service.logTag(this.getClass().getSimpleName())
                .parameters(parames)
                .showProgressDialog(true)
                .callback(new BackendServiceCallback() {
                    @Override
                    protected void handleSuccess(Map<String, Object> data) {
                        // After success the action buttons are hidden and the status text is
                        // replaced from "orderStateDesc". No full reload happens, so the list
                        // is told of the new state here.
                        mOrderHandleContainer.setVisibility(View.GONE);
                        mOrderStatusOrderEntry.setContent(data.get("orderStateDesc").toString());
                        OrderDetailActivity.this.data.setOrderStateDesc(data.get("orderStateDesc").toString());
                        EventBus.getDefault().post(new RefreshOrderMessage(OrderDetailActivity.this.data));
                    }
                });
        service.get("xmas-stats/order/handleOrder");
    }

    /**
     * Toggles the express detail list and turns the arrow from 0 to 180 degrees when opening, and
     * back from 180 to 0 when closing, using the same other arguments for Util.rotateAnim.
     */
    private void showOrHideExpDetail() {

        if (!isExpDetailShown) {
            com.unicom.zing.qrgo.util.Util.rotateAnim(this, 0, 180, 200, true, mIcoArrow);
            mExpressDetailLayout.setVisibility(View.VISIBLE);
            isExpDetailShown = true;
        } else {
            com.unicom.zing.qrgo.util.Util.rotateAnim(this, 180, 0, 200, true, mIcoArrow);
            mExpressDetailLayout.setVisibility(View.GONE);
            isExpDetailShown = false;
        }
    }

    /**
     * Slides the cancel-reason form between offset h (off-screen) and 0. Opening sets the bound
     * flag before the slide so the form is visible while it moves in. Closing first resets both
     * checkboxes and the text, then passes the flag reset to Util.ObjectAnim as a callback instead
     * of clearing it here.
     */
    private void showOrHideBackReasonForm(boolean type) {
        float h = getResources().getDimension(R.dimen.orderDetailBackReason_height);
        float formStartY;
        float formEndY;

        Action1 action = null;

        if (type) {
            formStartY = h;
            formEndY = 0;
            partUIController.setShowBackReasonForm(true);
        }else {
            hideKeybroad(mBackReasonText);
            formStartY = 0;
            formEndY = h;
            action = new Action1() {
                @Override
                public void func() {
                    partUIController.setShowBackReasonForm(false);
                }
            };

            mBackReasonItem1.setChecked(false);
            mBackReasonItem2.setChecked(false);
            mBackReasonItem1.setEnabled(true);
            mBackReasonItem2.setEnabled(true);
            mBackReasonText.setText("");
            mBackReasonText.clearFocus();
        }
        Util.ObjectAnim(mBackReasonFormView,"translationY",formStartY,formEndY,action);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Makes the two preset reasons act like radio buttons. The checked box is disabled so
        // tapping it again cannot uncheck it, the other box is re-enabled and unchecked, and the
        // free text is cleared. Unchecking the other box calls this listener again with false,
        // which is ignored.
        if (isChecked){
            buttonView.setEnabled(false);
            mBackReasonText.setText("");
            mBackReasonText.clearFocus();
            switch (buttonView.getId()){
                case R.id.aty_orderDetail_CheckBox_backReason_1:
                    mBackReasonItem2.setEnabled(true);
                    mBackReasonItem2.setChecked(false);
                    break;
                case R.id.aty_orderDetail_CheckBox_backReason_2:
                    mBackReasonItem1.setEnabled(true);
                    mBackReasonItem1.setChecked(false);
                    break;
            }
        }
    }

    /**
     * Observable holder for the form's visibility flag. The setter notifies the binding, so layout
     * expressions that read isShowBackReasonForm are evaluated again.
     */
    public static class PartUIController extends BaseObservable{
        private boolean showBackReasonForm;


        @Bindable
        public boolean isShowBackReasonForm() {
            return showBackReasonForm;
        }

        public void setShowBackReasonForm(boolean showBackReasonForm) {
            this.showBackReasonForm = showBackReasonForm;
            // generated binding id of showBackReasonForm
            notifyPropertyChanged(4);
        }
    }
}
