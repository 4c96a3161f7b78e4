/*
 * Binds an order-detail screen. It looks up the inflated layout's views once, keeps an order data
 * object and a UI controller, and pushes their values into those views. Setters and change
 * callbacks only set bits in a shared dirty mask and ask for a rebind. executeBindings later takes
 * and clears that mask and refreshes just the view groups whose bits are set. The data object
 * supplies texts, tags and visibilities, the controller decides whether the back-reason form
 * container shows, and the static inflate and bind methods create instances.
 */
package com.unicom.zing.qrgo.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unicom.zing.qrgo.LayoutViews.orderViews.OrderEntry;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.order.OrderDetailActivity;
import com.unicom.zing.qrgo.entities.order.OrderDetailData;
import com.unicom.zing.qrgo.widget.ScrollListView;

/**
 * Holds one final field per looked-up view, each cast from a fixed slot of the array that
 * mapBindings returns; after construction only the two variable fields and the dirty mask are
 * reassigned.
 */
public class ActivityOrderDetailBinding extends ViewDataBinding {

    /**
     * Null because the layout is mapped without included layouts, so mapBindings gets no include
     * table.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Maps view resource ids to slots 24 to 43 of the bindings array; slots 0 to 23 are filled by
     * the tagged views that the constructor later untags.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        // Filled once when the class loads and only read afterwards, so every instance shares the
        // same table.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.order_detail_relativeLayout_express_trace, 24);
        sViewsWithIds.put(R.id.order_detail_orderentry_express_trace, 25);
        sViewsWithIds.put(R.id.ico_arrow, 26);
        sViewsWithIds.put(R.id.order_detail_linearLayout_express_detail, 27);
        sViewsWithIds.put(R.id.order_detail_orderentry_express_no, 28);
        sViewsWithIds.put(R.id.listview_exp_detail, 29);
        sViewsWithIds.put(R.id.order_detail_orderentry_netcardid, 30);
        sViewsWithIds.put(R.id.good_image_container, 31);
        sViewsWithIds.put(R.id.order_detail_imageview_goodicon, 32);
        sViewsWithIds.put(R.id.order_detail_linearLayout_goodinfolayout, 33);
        sViewsWithIds.put(R.id.aty_orderDetail_Button_confirmReceipt, 34);
        sViewsWithIds.put(R.id.aty_orderDetail_LinearLayout_chargeBackReasonForm, 35);
        sViewsWithIds.put(R.id.aty_orderDetail_ImageButton_claseBackReasonForm, 36);
        sViewsWithIds.put(R.id.aty_orderDetail_LinearLayout_backReasonItems, 37);
        sViewsWithIds.put(R.id.aty_orderDetail_CheckBox_backReason_1, 38);
        sViewsWithIds.put(R.id.aty_orderDetail_CheckBox_backReason_2, 39);
        sViewsWithIds.put(R.id.aty_orderDetail_EditText_backReasonText, 40);
        sViewsWithIds.put(R.id.aty_orderDetail_Button_complete, 41);
        sViewsWithIds.put(R.id.order_detail_FrameLayout_scannerTip, 42);
        sViewsWithIds.put(R.id.order_detail_ImageButton_try, 43);
    }
    @NonNull
    public final Button atyOrderDetailButtonComplete;
    @NonNull
    public final Button atyOrderDetailButtonConfirmReceipt;
    @NonNull
    public final CheckBox atyOrderDetailCheckBoxBackReason1;
    @NonNull
    public final CheckBox atyOrderDetailCheckBoxBackReason2;
    @NonNull
    public final EditText atyOrderDetailEditTextBackReasonText;
    @NonNull
    public final ImageButton atyOrderDetailImageButtonClaseBackReasonForm;
    @NonNull
    public final LinearLayout atyOrderDetailLinearLayoutBackReasonItems;
    @NonNull
    public final LinearLayout atyOrderDetailLinearLayoutChargeBackReasonForm;
    @NonNull
    public final RelativeLayout atyOrderDetailLinearLayoutChargeBackReasonFormContainer;
    @NonNull
    public final LinearLayout atyOrderDetailLinearLayoutConfirmReceiptContainer;
    @NonNull
    public final Button buttonSuccessfullyHandled;
    @NonNull
    public final Button buttonUnableToHandle;
    @NonNull
    public final FrameLayout goodImageContainer;
    @NonNull
    public final ImageView icoArrow;
    @NonNull
    public final LinearLayout linearyLayoutOrderHandle;
    @NonNull
    public final ScrollListView listviewExpDetail;
    @NonNull
    public final FrameLayout orderDetailFrameLayoutScannerTip;
    @NonNull
    public final ImageButton orderDetailImageButtonTry;
    @NonNull
    public final ImageView orderDetailImageviewGoodicon;
    @NonNull
    public final LinearLayout orderDetailLinearLayoutExpressDetail;
    @NonNull
    public final LinearLayout orderDetailLinearLayoutGoodinfolayout;
    @NonNull
    public final OrderEntry orderDetailOrderentryBillhead;
    @NonNull
    public final OrderEntry orderDetailOrderentryExpressNo;
    @NonNull
    public final OrderEntry orderDetailOrderentryExpressTrace;
    @NonNull
    public final OrderEntry orderDetailOrderentryExpresstype;
    @NonNull
    public final OrderEntry orderDetailOrderentryMessage;
    @NonNull
    public final OrderEntry orderDetailOrderentryNetcardid;
    @NonNull
    public final OrderEntry orderDetailOrderentryNetname;
    @NonNull
    public final OrderEntry orderDetailOrderentryOrdercreattime;
    @NonNull
    public final OrderEntry orderDetailOrderentryOrderno;
    @NonNull
    public final OrderEntry orderDetailOrderentryOrderremark;
    @NonNull
    public final OrderEntry orderDetailOrderentryOrderstatus;
    @NonNull
    public final OrderEntry orderDetailOrderentryPaytype;
    @NonNull
    public final OrderEntry orderDetailOrderentryReceiveraddr;
    @NonNull
    public final OrderEntry orderDetailOrderentryReceiverinfo;
    @NonNull
    public final RelativeLayout orderDetailRelativeLayoutExpressTrace;
    @NonNull
    public final TextView orderDetailTextviewBillExpresspriceplus;
    @NonNull
    public final TextView orderDetailTextviewBillExpresspricereduce;
    @NonNull
    public final TextView orderDetailTextviewBillGoodprice;
    @NonNull
    public final TextView orderDetailTextviewBillTotalpay;
    @NonNull
    public final TextView orderDetailTextviewGoodprice;
    @NonNull
    public final TextView orderDetailTextviewGoodtitle;
    @NonNull
    public final TextView orderDetailTextviewPricesale;
    /**
     * Order data shown by the layout, observed through registration slot 0, so its change
     * notifications arrive in onFieldChange with localFieldId 0.
     */
    @Nullable
    private OrderDetailData mData;
    /**
     * Root view of the layout, taken from slot 0 of the bindings array.
     */
    @NonNull
    private final FrameLayout boundRootFrame;
    /**
     * Controller observed through registration slot 1; executeBindings reads only its
     * isShowBackReasonForm value.
     */
    @Nullable
    private OrderDetailActivity.PartUIController mPartUiController;
    /**
     * Bit mask of pending work, guarded by synchronizing on this: 0x1 data replaced, 0x2
     * controller replaced, 0x4 data property 1 changed, 0x8 controller property 4 changed, 0x10
     * everything invalid. It starts with every bit set, and the constructor's invalidateAll then
     * narrows it to 0x10.
     */
    private long mDirtyFlags = -1L;

    /**
     * Requires root to be this layout's own root view; each cast below must match the view type
     * found at that slot, or a ClassCastException ends construction.
     */
    public ActivityOrderDetailBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 2 is the number of observed objects, matching registration slots 0 and 1 used by
        // setData and setPartUiController.
        super(bindingComponent, root, 2);
        // Walks the view tree once and returns an array of 44 views, one per slot 0 to 43, so
        // later code needs no findViewById.
        final Object[] bindings = mapBindings(bindingComponent, root, 44, sIncludes, sViewsWithIds);
        this.atyOrderDetailButtonComplete = (Button) bindings[41];
        this.atyOrderDetailButtonConfirmReceipt = (Button) bindings[34];
        this.atyOrderDetailCheckBoxBackReason1 = (CheckBox) bindings[38];
        this.atyOrderDetailCheckBoxBackReason2 = (CheckBox) bindings[39];
        this.atyOrderDetailEditTextBackReasonText = (EditText) bindings[40];
        this.atyOrderDetailImageButtonClaseBackReasonForm = (ImageButton) bindings[36];
        this.atyOrderDetailLinearLayoutBackReasonItems = (LinearLayout) bindings[37];
        this.atyOrderDetailLinearLayoutChargeBackReasonForm = (LinearLayout) bindings[35];
        this.atyOrderDetailLinearLayoutChargeBackReasonFormContainer = (RelativeLayout) bindings[23];
        // Slots 0 to 23 hold views located by their layout tags; clearing each tag here frees it,
        // and executeBindings later reuses the tag on the two handle buttons.
        this.atyOrderDetailLinearLayoutChargeBackReasonFormContainer.setTag(null);
        this.atyOrderDetailLinearLayoutConfirmReceiptContainer = (LinearLayout) bindings[22];
        this.atyOrderDetailLinearLayoutConfirmReceiptContainer.setTag(null);
        // Like the other untagged views, this button loses its lookup tag here, but each pass that
        // matches 0x15 sets its tag to the current buttonTag.
        this.buttonSuccessfullyHandled = (Button) bindings[21];
        this.buttonSuccessfullyHandled.setTag(null);
        this.buttonUnableToHandle = (Button) bindings[20];
        this.buttonUnableToHandle.setTag(null);
        this.goodImageContainer = (FrameLayout) bindings[31];
        this.icoArrow = (ImageView) bindings[26];
        this.linearyLayoutOrderHandle = (LinearLayout) bindings[19];
        this.linearyLayoutOrderHandle.setTag(null);
        this.listviewExpDetail = (ScrollListView) bindings[29];
        // Slot 0 is always the layout's root view itself.
        this.boundRootFrame = (FrameLayout) bindings[0];
        this.boundRootFrame.setTag(null);
        this.orderDetailFrameLayoutScannerTip = (FrameLayout) bindings[42];
        this.orderDetailImageButtonTry = (ImageButton) bindings[43];
        this.orderDetailImageviewGoodicon = (ImageView) bindings[32];
        this.orderDetailLinearLayoutExpressDetail = (LinearLayout) bindings[27];
        this.orderDetailLinearLayoutGoodinfolayout = (LinearLayout) bindings[33];
        this.orderDetailOrderentryBillhead = (OrderEntry) bindings[10];
        this.orderDetailOrderentryBillhead.setTag(null);
        this.orderDetailOrderentryExpressNo = (OrderEntry) bindings[28];
        this.orderDetailOrderentryExpressTrace = (OrderEntry) bindings[25];
        this.orderDetailOrderentryExpresstype = (OrderEntry) bindings[9];
        this.orderDetailOrderentryExpresstype.setTag(null);
        this.orderDetailOrderentryMessage = (OrderEntry) bindings[11];
        this.orderDetailOrderentryMessage.setTag(null);
        this.orderDetailOrderentryNetcardid = (OrderEntry) bindings[30];
        this.orderDetailOrderentryNetname = (OrderEntry) bindings[7];
        this.orderDetailOrderentryNetname.setTag(null);
        this.orderDetailOrderentryOrdercreattime = (OrderEntry) bindings[2];
        this.orderDetailOrderentryOrdercreattime.setTag(null);
        this.orderDetailOrderentryOrderno = (OrderEntry) bindings[1];
        this.orderDetailOrderentryOrderno.setTag(null);
        this.orderDetailOrderentryOrderremark = (OrderEntry) bindings[4];
        this.orderDetailOrderentryOrderremark.setTag(null);
        this.orderDetailOrderentryOrderstatus = (OrderEntry) bindings[3];
        this.orderDetailOrderentryOrderstatus.setTag(null);
        this.orderDetailOrderentryPaytype = (OrderEntry) bindings[8];
        this.orderDetailOrderentryPaytype.setTag(null);
        this.orderDetailOrderentryReceiveraddr = (OrderEntry) bindings[6];
        this.orderDetailOrderentryReceiveraddr.setTag(null);
        this.orderDetailOrderentryReceiverinfo = (OrderEntry) bindings[5];
        this.orderDetailOrderentryReceiverinfo.setTag(null);
        this.orderDetailRelativeLayoutExpressTrace = (RelativeLayout) bindings[24];
        this.orderDetailTextviewBillExpresspriceplus = (TextView) bindings[17];
        this.orderDetailTextviewBillExpresspriceplus.setTag(null);
        this.orderDetailTextviewBillExpresspricereduce = (TextView) bindings[16];
        this.orderDetailTextviewBillExpresspricereduce.setTag(null);
        this.orderDetailTextviewBillGoodprice = (TextView) bindings[15];
        this.orderDetailTextviewBillGoodprice.setTag(null);
        this.orderDetailTextviewBillTotalpay = (TextView) bindings[18];
        this.orderDetailTextviewBillTotalpay.setTag(null);
        this.orderDetailTextviewGoodprice = (TextView) bindings[13];
        this.orderDetailTextviewGoodprice.setTag(null);
        this.orderDetailTextviewGoodtitle = (TextView) bindings[12];
        this.orderDetailTextviewGoodtitle.setTag(null);
        this.orderDetailTextviewPricesale = (TextView) bindings[14];
        this.orderDetailTextviewPricesale.setTag(null);
        // Stores this binding on the root view so the view can later be matched back to it.
        setRootTag(root);
        // Marks everything dirty so the first pass fills every bound view.
        invalidateAll();
    }

    /**
     * Resets the mask to the 0x10 bit alone; each mask tested in executeBindings (0x15, 0x11,
     * 0x1a) contains it, so the next pass refreshes every view.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 16;
        }
        requestRebind();
    }

    /**
     * True while any bit is set, that is, from a setter or change callback until executeBindings
     * clears the mask.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets a variable by its numeric id: 2 goes to setData and 3 goes to setPartUiController. Any
     * other id changes nothing and returns false, and a value of the wrong type for a known id
     * throws ClassCastException at the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (2 == variableId) {
            setData((OrderDetailData) variable);
        } else if (3 == variableId) {
            setPartUiController((OrderDetailActivity.PartUIController) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Replaces the order data, which may be null. Registration moves observation from the old
     * object to the new one before the field changes, then bit 0x1 makes the next pass re-read
     * every data value.
     */
    public void setData(@Nullable OrderDetailData data) {
        updateRegistration(0, data);
        this.mData = data;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells listeners of this binding that variable 2 changed; this is the same id that
        // setVariable maps to this setter.
        notifyPropertyChanged(2);
        // Schedules executeBindings rather than running it now, so several setters in a row cost
        // one pass.
        super.requestRebind();
    }
    @Nullable
    public OrderDetailData getData() {
        return mData;
    }

    /**
     * Replaces the controller, which may be null. Bit 0x2 makes the next pass re-read only the
     * back-reason flag and set one container's visibility, leaving every data view untouched.
     */
    public void setPartUiController(@Nullable OrderDetailActivity.PartUIController PartUiController) {
        updateRegistration(1, PartUiController);
        this.mPartUiController = PartUiController;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Nullable
    public OrderDetailActivity.PartUIController getPartUiController() {
        return mPartUiController;
    }

    /**
     * Called when an observed object reports a change; the slot says which object, and any slot
     * other than 0 or 1 is ignored with false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeData((OrderDetailData) object, fieldId);
            case 1 :
                return onChangePartUiController((OrderDetailActivity.PartUIController) object, fieldId);
        }
        return false;
    }
    /**
     * Field id 0 sets 0x1, a full data refresh. Field id 1 sets only 0x4, which re-reads buttonTag
     * and its two visibilities but none of the texts. Any other field id is ignored.
     */
    private boolean onChangeData(OrderDetailData Data, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 1) {
            synchronized (this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field id 0 sets 0x2 and field id 4 sets 0x8; both lead to the back-reason block, since 0x1a
     * contains each of them. Other ids are ignored.
     */
    private boolean onChangePartUiController(OrderDetailActivity.PartUIController PartUiController, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 4) {
            synchronized (this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    /**
     * Applies pending changes to the views. A snapshot of the mask decides which reads and updates
     * happen, in groups keyed by the masks 0x15, 0x11 and 0x1a.
     */
    @Override
    protected void executeBindings() {
        // The mask is copied and cleared under the lock, so a change that arrives while this
        // method runs sets fresh bits for another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String dataGoodsName = null;
        java.lang.String dataOrderStateDesc = null;
        java.lang.String dataDetailFee = null;
        java.lang.String dataTopayMoney = null;
        int dataDiscountTagConvertDiscountTagVisibilityDataDiscountTag = 0;
        java.lang.String dataInvoceTitle = null;
        java.lang.String dataCustRemark = null;
        java.lang.String dataOriginalPrice = null;
        java.lang.String dataDeliveryTypeDesc = null;
        java.lang.String dataOrderNo = null;
        java.lang.String dataReceiverPhoneNo = null;
        java.lang.String dataDealContent = null;
        java.lang.String dataButtonTag = null;
        int dataButtonTagConvertOrderConfirmVisibilityDataButtonTag = 0;
        boolean partUiControllerShowBackReasonForm = false;
        int partUiControllerShowBackReasonFormBooleanTrue2VisibilityPartUiControllerShowBackReasonForm = 0;
        java.lang.String dataReceiverName = null;
        java.lang.String dataPayType = null;
        java.lang.String dataDiscountTag = null;
        // Both variables are copied into locals once, so a setter running mid-pass cannot mix old
        // and new objects within one update.
        com.unicom.zing.qrgo.entities.order.OrderDetailData data = mData;
        int dataButtonTagConvertOrderHandleVisibilityDataButtonTag = 0;
        java.lang.String dataPostFee = null;
        java.lang.String dataNetInName = null;
        com.unicom.zing.qrgo.activities.order.OrderDetailActivity.PartUIController partUiController = mPartUiController;
        java.lang.String dataAddress = null;
        java.lang.String dataCreateTime = null;

        // 0x15 matches 0x1, 0x4 or 0x10. Example: a data property-1 change alone gives mask 0x4;
        // 0x4 & 0x15 is nonzero, so buttonTag is re-read, but 0x4 & 0x11 is zero, so the inner
        // reads and the text updates are skipped.
        if ((dirtyFlags & 0x15L) != 0) {
            if ((dirtyFlags & 0x11L) != 0) {
                // With null data every string stays null, and the views below receive those nulls.
                if (data != null) {
                    // read data.goodsName
                    dataGoodsName = data.getGoodsName();
                    // read data.orderStateDesc
                    dataOrderStateDesc = data.getOrderStateDesc();
                    // read data.detailFee
                    dataDetailFee = data.getDetailFee();
                    // read data.topayMoney
                    dataTopayMoney = data.getTopayMoney();
                    // read data.discountTag
                    dataDiscountTag = data.getDiscountTag();
                    // read data.invoceTitle
                    dataInvoceTitle = data.getInvoceTitle();
                    // read data.custRemark
                    dataCustRemark = data.getCustRemark();
                    // read data.originalPrice
                    dataOriginalPrice = data.getOriginalPrice();
                    // read data.deliveryTypeDesc
                    dataDeliveryTypeDesc = data.getDeliveryTypeDesc();
                    // read data.orderNo
                    dataOrderNo = data.getOrderNo();
                    // read data.receiverPhoneNo
                    dataReceiverPhoneNo = data.getReceiverPhoneNo();
                    // read data.dealContent
                    dataDealContent = data.getDealContent();
                    // read data.receiverName
                    dataReceiverName = data.getReceiverName();
                    // read data.payType
                    dataPayType = data.getPayType();
                    // read data.postFee
                    dataPostFee = data.getPostFee();
                    // read data.netInName
                    dataNetInName = data.getNetInName();
                    // read data.address
                    dataAddress = data.getAddress();
                    // read data.createTime
                    dataCreateTime = data.getCreateTime();
                }
                // read OrderDetailConverter.convertDiscountTagVisibility(data.discountTag)
                dataDiscountTagConvertDiscountTagVisibilityDataDiscountTag = com.unicom.zing.qrgo.binding.converters.OrderDetailConverter.convertDiscountTagVisibility(dataDiscountTag);
            }
            // buttonTag is read outside the 0x11 block so that a property-1 change alone, bit 0x4,
            // still refreshes it; with null data both converters run with a null tag.
            if (data != null) {
                // read data.buttonTag
                dataButtonTag = data.getButtonTag();
            }
            // read OrderDetailConverter.convertOrderHandleVisibility(data.buttonTag)
            dataButtonTagConvertOrderHandleVisibilityDataButtonTag = com.unicom.zing.qrgo.binding.converters.OrderDetailConverter.convertOrderHandleVisibility(dataButtonTag);
            // read OrderDetailConverter.convertOrderConfirmVisibility(data.buttonTag)
            dataButtonTagConvertOrderConfirmVisibilityDataButtonTag = com.unicom.zing.qrgo.binding.converters.OrderDetailConverter.convertOrderConfirmVisibility(dataButtonTag);
        }
        // 0x1a matches 0x2, 0x8 or 0x10; with a null controller the flag stays false when it is
        // converted to a visibility.
        if ((dirtyFlags & 0x1aL) != 0) {
            if (partUiController != null) {
                // read partUiController.isShowBackReasonForm()
                partUiControllerShowBackReasonForm = partUiController.isShowBackReasonForm();
            }
            // read OrderDetailConverter.booleanTrue2Visibility(partUiController.showBackReasonForm)
            partUiControllerShowBackReasonFormBooleanTrue2VisibilityPartUiControllerShowBackReasonForm = com.unicom.zing.qrgo.binding.converters.OrderDetailConverter.booleanTrue2Visibility(partUiControllerShowBackReasonForm);
        }

        // Tests the same mask as the read above, so the visibility is only set in a pass that
        // computed it.
        if ((dirtyFlags & 0x1aL) != 0) {
            this.atyOrderDetailLinearLayoutChargeBackReasonFormContainer.setVisibility(partUiControllerShowBackReasonFormBooleanTrue2VisibilityPartUiControllerShowBackReasonForm);
        }

        // Updates the views driven by buttonTag: the confirm-receipt container and the handle row
        // take their visibilities from the converters, and both handle buttons carry the raw
        // buttonTag as their view tag.
        if ((dirtyFlags & 0x15L) != 0) {
            this.atyOrderDetailLinearLayoutConfirmReceiptContainer.setVisibility(dataButtonTagConvertOrderConfirmVisibilityDataButtonTag);
            this.buttonSuccessfullyHandled.setTag(dataButtonTag);
            this.buttonUnableToHandle.setTag(dataButtonTag);
            this.linearyLayoutOrderHandle.setVisibility(dataButtonTagConvertOrderHandleVisibilityDataButtonTag);
        }

        // Runs only on 0x1 or 0x10, the bits of the matching 0x11 read block, so each value here
        // is either freshly read or null.
        if ((dirtyFlags & 0x11L) != 0) {
            this.orderDetailOrderentryBillhead.setContent(dataInvoceTitle);
            this.orderDetailOrderentryExpresstype.setContent(dataDeliveryTypeDesc);
            this.orderDetailOrderentryMessage.setContent(dataCustRemark);
            this.orderDetailOrderentryNetname.setContent(dataNetInName);
            this.orderDetailOrderentryOrdercreattime.setContent(dataCreateTime);
            this.orderDetailOrderentryOrderno.setContent(dataOrderNo);
            this.orderDetailOrderentryOrderremark.setContent(dataDealContent);
            this.orderDetailOrderentryOrderstatus.setContent(dataOrderStateDesc);
            this.orderDetailOrderentryPaytype.setContent(dataPayType);
            this.orderDetailOrderentryReceiveraddr.setContent(dataAddress);
            this.orderDetailOrderentryReceiverinfo.setContent(dataReceiverName);
            // The receiver entry takes two values: the name as its content and the phone number as
            // its other text.
            this.orderDetailOrderentryReceiverinfo.setOtherText(dataReceiverPhoneNo);
            TextViewBindingAdapter.setText(this.orderDetailTextviewBillExpresspriceplus, dataPostFee);
            TextViewBindingAdapter.setText(this.orderDetailTextviewBillExpresspricereduce, dataDetailFee);
            TextViewBindingAdapter.setText(this.orderDetailTextviewBillGoodprice, dataOriginalPrice);
            TextViewBindingAdapter.setText(this.orderDetailTextviewBillTotalpay, dataTopayMoney);
            // originalPrice feeds two views: the goods price and the bill's goods-price line.
            TextViewBindingAdapter.setText(this.orderDetailTextviewGoodprice, dataOriginalPrice);
            TextViewBindingAdapter.setText(this.orderDetailTextviewGoodtitle, dataGoodsName);
            // The sale-price text is shown or hidden by the converted discountTag rather than
            // taking its text from it.
            this.orderDetailTextviewPricesale.setVisibility(dataDiscountTagConvertDiscountTagVisibilityDataDiscountTag);
        }
    }
    /**
     * Inflates with the default binding component; attachToRoot decides whether the new views are
     * added to root.
     */
    @NonNull
    public static ActivityOrderDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Goes through DataBindingUtil, which inflates the activity_order_detail layout and returns
     * this binding type for it.
     */
    @NonNull
    public static ActivityOrderDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ActivityOrderDetailBinding)DataBindingUtil.<ActivityOrderDetailBinding>inflate(inflater, com.unicom.zing.qrgo.R.layout.activity_order_detail, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityOrderDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates with no parent and without attaching, then hands the new root view to bind.
     */
    @NonNull
    public static ActivityOrderDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.unicom.zing.qrgo.R.layout.activity_order_detail, null, false), bindingComponent);
    }
    @NonNull
    public static ActivityOrderDetailBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Accepts only a view whose tag is this layout's root tag string; any other tag, null
     * included, throws RuntimeException naming the tag found.
     */
    @NonNull
    public static ActivityOrderDetailBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/activity_order_detail_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityOrderDetailBinding(bindingComponent, view);
    }
}
