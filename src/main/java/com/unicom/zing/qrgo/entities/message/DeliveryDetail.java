/*
 * Holds a delivery notice for an order, including contract, device and plan details, receiver and
 * payment info, prices, order, arrival and logistics times. parseInputData lets the parent read
 * the shared message fields and then pulls every order field from a nested map under the "content"
 * key. All values are stored as strings. The two prices get a fullwidth yen sign prefixed, so
 * callers show them as they are and do not parse them.
 */
package com.unicom.zing.qrgo.entities.message;

import java.util.Map;

public class DeliveryDetail extends MessageDetail {
    //合约期
    private String mContract;
    //终端价格
    private String mTerminal;
    //赠送品
    private String mPresent;
    //产品套餐
    private String mProduct;
    //办卡号码
    private String mPhoneNo;
    //首月资费
    private String mFirstMonth;
    //卡类型
    private String mCardType;
    //收货人信息
    private String mReceiver;
    //付款方式
    private String mPayType;
    //商品总价
    private String mGoodsPrice;
    //订单总价
    private String mOrderPrice;
    //订单时间
    private String mOrderTime;
    //到货时间
    private String mArrivalTime;
    //物流时间
    private String mLgtsTime;
    //订单号
    private String mOrderId;
    //商品名称
    private String mGoodsName;
    //合约期信息
    public String getContract() {
        return mContract;
    }

    public void setContract(String mContract) {
        this.mContract = mContract;
    }

    //终端价格信息
    public String getTerminal() {
        return mTerminal;
    }

    public void setTerminal(String mTerminal) {
        this.mTerminal = mTerminal;
    }

    //赠送品信息
    public String getPresent() {
        return mPresent;
    }

    public void setPresent(String mPresent) {
        this.mPresent = mPresent;
    }

    //产品套餐信息
    public String getProduct() {
        return mProduct;
    }

    public void setProduct(String mProduct) {
        this.mProduct = mProduct;
    }

    //办卡号码
    public String getPhoneNo() {
        return mPhoneNo;
    }

    public void setPhoneNo(String mPhoneNo) {
        this.mPhoneNo = mPhoneNo;
    }

    //首月资费
    public String getFirstMonth() {
        return mFirstMonth;
    }

    public void setFirstMonth(String mFirstMonth) {
        this.mFirstMonth = mFirstMonth;
    }

    //卡类型
    public String getCardType() {
        return mCardType;
    }

    public void setCardType(String mCardType) {
        this.mCardType = mCardType;
    }

    //获取到货时间
    public String getArrivalTime() {
        return mArrivalTime;
    }

    //设置到货时间
    public void setArrivalTime(String mArrivalTime) {
        this.mArrivalTime = mArrivalTime;
    }

    //收货人信息
    public String getReceiver() {
        return mReceiver;
    }

    public void setReceiver(String mReceiver) {
        this.mReceiver = mReceiver;
    }

    //付款方式
    public String getPayType() {
        return mPayType;
    }

    public void setPayType(String mPayType) {
        this.mPayType = mPayType;
    }

    //商品总价
    public String getGoodsPrice() {
        return mGoodsPrice;
    }

    public void setGoodsPrice(String mGoodsPrice) {
        this.mGoodsPrice = mGoodsPrice;
    }

    //订单总价
    public String getOrderPrice() {
        return mOrderPrice;
    }

    public void setOrderPrice(String mOrderPrice) {
        this.mOrderPrice = mOrderPrice;
    }

    //订单时间
    public String getOrderTime() {
        return mOrderTime;
    }

    public void setOrderTime(String mOrderTime) {
        this.mOrderTime = mOrderTime;
    }

    //物流时间
    public String getLgtsTime() {
        return mLgtsTime;
    }

    public void setLgtsTime(String mLgtsTime) {
        this.mLgtsTime = mLgtsTime;
    }

    //订单号
    public String getOrderId() {
        return mOrderId;
    }

    public void setOrderId(String mOrderId) {
        this.mOrderId = mOrderId;
    }

    //商品名称
    public String getGoodsName() {
        return mGoodsName;
    }

    public void setGoodsName(String mGoodsName) {
        this.mGoodsName = mGoodsName;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public void parseInputData(Map messageMap) {
        super.parseInputData(messageMap);

        // The "content" value must be a map; if it is absent, content is null and the first
        // content.get below throws NullPointerException, and a value of another type fails this
        // cast.
        @SuppressWarnings("unchecked")
        Map<String, Object> content = (Map<String, Object>)messageMap.get("content");

        setTypeName("发货通知");
        // Each String cast accepts a string or a missing key, which leaves the field null; a
        // numeric value in the map throws ClassCastException at that line.
        setContract((String)content.get("contract"));
        setTerminal((String)content.get("terminal"));
        setPresent((String)content.get("present"));
        setProduct((String)content.get("product"));
        setPhoneNo((String)content.get("phoneNo"));
        setFirstMonth((String)content.get("firstMonth"));
        setCardType((String)content.get("cardType"));
        setReceiver((String)content.get("receiver"));
        setPayType((String)content.get("payType"));
        // Prices are not cast, so numbers work too: concatenation turns a goodsPrice of 99.5 into
        // "￥99.5". A missing price becomes "￥null" and not null, so a null check cannot detect an
        // absent price.
        setGoodsPrice("\uffe5" + content.get("goodsPrice"));
        setOrderPrice("\uffe5" + content.get("orderPrice"));
        setOrderTime((String)content.get("orderTime"));
        setOrderId((String)content.get("orderId"));
        setGoodsName((String)content.get("goodsName"));
        // Arrival and logistics times are read only in this class; apart from the type name, they
        // are the only fields that OrderDetail lacks.
        setArrivalTime((String)content.get("arrivalTime"));
        setLgtsTime((String)content.get("lgtsTime"));
    }
}
