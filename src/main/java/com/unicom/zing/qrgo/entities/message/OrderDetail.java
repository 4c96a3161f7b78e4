/*
 * Holds an order-placed notice: contract, device, gift, plan, card number and type, receiver,
 * payment method, prices, order time, order id and goods name. parseInputData lets the parent read
 * the shared message fields, sets the type name, and then copies each field from the nested
 * "content" map as a string. It matches DeliveryDetail field for field, minus the arrival and
 * logistics times.
 */
package com.unicom.zing.qrgo.entities.message;

import java.util.Map;

public class OrderDetail extends MessageDetail {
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
    //商品价格
    private String mGoodsPrice;
    //总计费用
    private String mOrderPrice;
    //订单时间
    private String mOrderTime;
    //订单编号
    private String mOrderId;
    //商品名称
    private String mGoodsName;

    //获取合约期
    public String getContract() {
        return mContract;
    }

    //设置合约期
    public void setContract(String mContract) {
        this.mContract = mContract;
    }

    //获取终端价格
    public String getTerminal() {
        return mTerminal;
    }

    //设置终端价格
    public void setTerminal(String mTerminal) {
        this.mTerminal = mTerminal;
    }

    //获取赠送品
    public String getPresent() {
        return mPresent;
    }

    //设置赠送品
    public void setPresent(String mPresent) {
        this.mPresent = mPresent;
    }

    //获取产品套餐
    public String getProduct() {
        return mProduct;
    }

    //设置产品套餐
    public void setProduct(String mProduct) {
        this.mProduct = mProduct;
    }

    //获取办卡号码
    public String getPhoneNo() {
        return mPhoneNo;
    }

    //设置办卡号码
    public void setPhoneNo(String mPhoneNo) {
        this.mPhoneNo = mPhoneNo;
    }

    //获取首月资费
    public String getFirstMonth() {
        return mFirstMonth;
    }

    //设置首月资费
    public void setFirstMonth(String mFirstMonth) {
        this.mFirstMonth = mFirstMonth;
    }

    //获取卡类型
    public String getCardType() {
        return mCardType;
    }

    //设置卡类型
    public void setCardType(String mCardType) {
        this.mCardType = mCardType;
    }

    //获取收货人信息
    public String getReceiver() {
        return mReceiver;
    }

    //设置收货人信息
    public void setReceiver(String mReceiver) {
        this.mReceiver = mReceiver;
    }

    //获取付款方式
    public String getPayType() {
        return mPayType;
    }

    //设置付款方式
    public void setPayType(String mPayType) {
        this.mPayType = mPayType;
    }

    //获取商品价格
    public String getGoodsPrice() {
        return mGoodsPrice;
    }

    //设置商品价格
    public void setGoodsPrice(String mGoodsPrice) {
        this.mGoodsPrice = mGoodsPrice;
    }

    //获取总计费用
    public String getOrderPrice() {
        return mOrderPrice;
    }

    //设置总计费用
    public void setOrderPrice(String mOrderPrice) {
        this.mOrderPrice = mOrderPrice;
    }
    //获取订单时间
    public String getOrderTime() {
        return mOrderTime;
    }

    //设置订单时间
    public void setOrderTime(String mOrderTime) {
        this.mOrderTime = mOrderTime;
    }
    //获取订单编号
    public String getOrderId() {
        return mOrderId;
    }

    //设置订单编号
    public void setOrderId(String mOrderId) {
        this.mOrderId = mOrderId;
    }

    //获取商品名称
    public String getGoodsName() {
        return mGoodsName;
    }

    //设置商品名称
    public void setGoodsName(String mGoodsName) {
        this.mGoodsName = mGoodsName;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public void parseInputData(Map messageMap) {
        super.parseInputData(messageMap);
        // 设置消息类型
        setTypeName("下单通知");

        // The payload sits under "content" as a map; if it is missing, content is null and the
        // first content.get throws NullPointerException, and a value of another type fails this
        // cast.
        @SuppressWarnings("unchecked")
        Map<String, Object> content = (Map<String, Object>) messageMap.get("content");

        // These String casts accept a string or null; a missing key leaves the field null, but a
        // numeric value in the map throws ClassCastException at that line.
        setContract((String) content.get("contract"));

        setTerminal((String) content.get("terminal"));

        setPresent((String) content.get("present"));

        setProduct((String) content.get("product"));

        setPhoneNo((String) content.get("phoneNo"));

        setFirstMonth((String) content.get("firstMonth"));

        setCardType((String) content.get("cardType"));

        setReceiver((String) content.get("receiver"));

        setPayType((String) content.get("payType"));

        // Prices skip the cast and are concatenated, so any value type works: an orderPrice of 128
        // becomes "￥128". An absent price becomes "￥null" and not null, so callers cannot test
        // these two fields for null to detect a missing price.
        setGoodsPrice("\uffe5" + content.get("goodsPrice"));

        setOrderPrice("\uffe5" + content.get("orderPrice"));

        // The order time is kept as the raw string from the map, with no parsing or formatting.
        setOrderTime((String) content.get("orderTime"));

        setOrderId((String) content.get("orderId"));

        setGoodsName((String) content.get("goodsName"));
    }
}
