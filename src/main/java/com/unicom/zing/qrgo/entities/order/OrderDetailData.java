/*
 * Holds one order's full detail for data binding: identifiers, prices, state, delivery, goods,
 * receiver, account-opening info, a logistics list and a goods attribute list. It extends
 * BaseObservable, but only buttonTag is @Bindable, and only setButtonTag raises a change event.
 * Changes made through any other setter reach a bound view only when it is bound again. Every
 * getter returns its field as stored except getCreateTime, which rewrites the separators.
 */
package com.unicom.zing.qrgo.entities.order;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

import java.util.List;

public class OrderDetailData extends BaseObservable {
    private String orderId;
    /**
     * Fields initialised to "" return an empty string from their getters until a setter assigns
     * something else, including null. orderId, logisticsOrder, logisticsName, logisticsInfos,
     * buttonTag and attrList have no initializer and start as null.
     */
    private String orderNo="";
    private String createTime="";
    /**
     * orderPrice, originalPrice, couponMoney, postFee, topayMoney and detailFee are kept as
     * strings exactly as set. Nothing here parses them or checks that they add up.
     */
    private String orderPrice="";
    /**
     * orderState and orderStateDesc are set independently, and no code here derives one from the
     * other.
     */
    private String orderState="";
    private String orderStateDesc="";
    private String logisticsOrder;
    private String logisticsName;
    private String dealContent="";
    /**
     * Null until setLogisticsInfos is called, so callers must check before iterating.
     */
    private List<OrderExpDetailData> logisticsInfos;
    private String payType="";
    private String deliveryType="";
    private String deliveryTypeDesc="";
    private String originalPrice="";
    private String couponMoney="";
    private String postFee="";
    private String topayMoney="";
    private String detailFee="";
    private String goodsPhoto="";
    private String goodsName="";
    private String goodsPackage="";
    private String goodsPhoneNo="";
    private String receiverName="";
    private String receiverPhoneNo="";
    private String netInName="";
    private String netInId = "";
    private String netInType="";
    private String addrPrefix="";
    private String decryptionAddr="";
    private String address="";
    private String discountTag="";
    private String buttonTag;
    private String invoceTitle = "";
    private String custRemark ="";

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }



    public String getOrderId() {
        return orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * Replaces every '.' with '-' on each call and leaves the stored value unchanged, so
     * "12.34.56" reads back as "12-34-56". If setCreateTime(null) was called, this throws
     * NullPointerException.
     */
    public String getCreateTime() {
        return createTime.replace('.','-');
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(String orderPrice) {
        this.orderPrice = orderPrice;
    }

    public String getOrderState() {
        return orderState;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }

    public String getOrderStateDesc() {
        return orderStateDesc;
    }

    public void setOrderStateDesc(String orderStateDesc) {
        this.orderStateDesc = orderStateDesc;
    }

    public String getLogisticsOrder() {
        return logisticsOrder;
    }

    public void setLogisticsOrder(String logisticsOrder) {
        this.logisticsOrder = logisticsOrder;
    }

    public String getLogisticsName() {
        return logisticsName;
    }
    public String getDealContent() {
        return dealContent;
    }

    public void setDealContent(String dealContent) {
        this.dealContent = dealContent;
    }

    public void setLogisticsName(String logisticsName) {
        this.logisticsName = logisticsName;
    }

    /**
     * Returns the stored list reference itself, so changes made through it change this object's
     * list.
     */
    public List<OrderExpDetailData> getLogisticsInfos() {
        return logisticsInfos;
    }

    public void setLogisticsInfos(List<OrderExpDetailData> logisticsInfos) {
        this.logisticsInfos = logisticsInfos;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    public String getDeliveryTypeDesc() {
        return deliveryTypeDesc;
    }

    public void setDeliveryTypeDesc(String deliveryTypeDesc) {
        this.deliveryTypeDesc = deliveryTypeDesc;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getCouponMoney() {
        return couponMoney;
    }

    public void setCouponMoney(String couponMoney) {
        this.couponMoney = couponMoney;
    }

    public String getPostFee() {
        return postFee;
    }

    public void setPostFee(String postFee) {
        this.postFee = postFee;
    }

    public String getTopayMoney() {
        return topayMoney;
    }

    public void setTopayMoney(String topayMoney) {
        this.topayMoney = topayMoney;
    }

    public String getDetailFee() {
        return detailFee;
    }

    public void setDetailFee(String detailFee) {
        this.detailFee = detailFee;
    }

    public String getGoodsPhoto() {
        return goodsPhoto;
    }

    public void setGoodsPhoto(String goodsPhoto) {
        this.goodsPhoto = goodsPhoto;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsPackage() {
        return goodsPackage;
    }

    public void setGoodsPackage(String goodsPackage) {
        this.goodsPackage = goodsPackage;
    }

    public String getGoodsPhoneNo() {
        return goodsPhoneNo;
    }

    public void setGoodsPhoneNo(String goodsPhoneNo) {
        this.goodsPhoneNo = goodsPhoneNo;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverPhoneNo() {
        return receiverPhoneNo;
    }

    public void setReceiverPhoneNo(String receiverPhoneNo) {
        this.receiverPhoneNo = receiverPhoneNo;
    }

    public String getNetInType() {
        return netInType;
    }

    public void setNetInType(String netInType) {
        this.netInType = netInType;
    }

    public String getAddrPrefix() {
        return addrPrefix;
    }

    public void setAddrPrefix(String addrPrefix) {
        this.addrPrefix = addrPrefix;
    }

    public String getDecryptionAddr() {
        return decryptionAddr;
    }

    public void setDecryptionAddr(String decryptionAddr) {
        this.decryptionAddr = decryptionAddr;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDiscountTag() {
        return discountTag;
    }

    public void setDiscountTag(String discountTag) {
        this.discountTag = discountTag;
    }

    /**
     * Marks buttonTag as observable by binding layouts. The only change events come from
     * setButtonTag.
     */
    @Bindable
    public String getButtonTag() {
        return buttonTag;
    }

    /**
     * Assigns the field before notifying, so a bound view that re-reads getButtonTag during the
     * callback gets the new value. It notifies even when the value is unchanged.
     */
    public void setButtonTag(String buttonTag) {
        this.buttonTag = buttonTag;
        // generated binding id of buttonTag
        notifyPropertyChanged(1);
    }

    public String getInvoceTitle() {
        return invoceTitle;
    }

    public void setInvoceTitle(String invoceTitle) {
        this.invoceTitle = invoceTitle;
    }

    /**
     * Null until setAttrList is called. Its elements are GoodKeyValue inner-class instances.
     */
    private List<GoodKeyValue> attrList;
    public List<GoodKeyValue> getAttrList() {
        return attrList;
    }

    public void setAttrList(List<GoodKeyValue> attrList) {
        this.attrList = attrList;
    }

    public String getCustRemark() {
        return custRemark;
    }

    public void setCustRemark(String custRemark) {
        this.custRemark = custRemark;
    }

    public String getNetInName() {
        return netInName;
    }

    public void setNetInName(String netInName) {
        this.netInName = netInName;
    }
    public String getNetInId() {
        return netInId;
    }

    public void setNetInId(String netInId) {
        this.netInId = netInId;
    }

    /**
     * Non-static inner class: each instance keeps a reference to an enclosing OrderDetailData and
     * can only be created through one, as in order.new GoodKeyValue(). goodsKey and goodsValue
     * start as null.
     */
    public class GoodKeyValue{
        private String goodsKey;
        private String goodsValue;

        public String getGoodsKey() {
            return goodsKey;
        }

        public void setGoodsKey(String goodsKey) {
            this.goodsKey = goodsKey;
        }

        public String getGoodsValue() {
            return goodsValue;
        }

        public void setGoodsValue(String goodsValue) {
            this.goodsValue = goodsValue;
        }
    }
}
