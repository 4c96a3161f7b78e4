/*
 * Shows an order message as labelled rows and opens OrderDetailActivity for the order.
 * fillPageData maps fixed keys to values from OrderDetail. fillBodyDisplay then turns each key
 * into a view id by name: a blank value hides the "line_order_" row, and any other value goes into
 * the "item_content_order_" TextView. The layout must therefore define both ids for every key.
 */
package com.unicom.zing.qrgo.activities.message.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.order.OrderDetailActivity;
import com.unicom.zing.qrgo.entities.message.MessageDetail;
import com.unicom.zing.qrgo.entities.message.OrderDetail;
import com.unicom.zing.qrgo.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MessageDetailOrderDetailActivity extends MessageDetailActivity {

    /**
     * 该消息的详情页数据
     */
    private OrderDetail mDetailData;

    private View mBtnBack;
    private View mBtnGoDetailPage;

    @Override
    protected int getContentViewId() {
        return R.layout.aty_message_detail_order_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDetailData = (OrderDetail) mMessageDetail;
        init();
    }

    @Override
    protected MessageDetail parseInputData(Map data) {
        OrderDetail detailBean = new OrderDetail();
        detailBean.parseInputData(data);
        return detailBean;
    }

    private void init() {
        // findViews must run first, because the listeners and page filling use its fields.
        findViews();
        initFunctions();
        fillPageDisplay();
    }

    private void initFunctions() {
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBtnGoDetailPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MessageDetailOrderDetailActivity.this, OrderDetailActivity.class);
                // The extra key is OrderDetailActivity's full class name plus ".orderId".
                intent.putExtra("com.unicom.zing.qrgo.activities.order.OrderDetailActivity.orderId", mDetailData.getOrderId());
                startActivity(intent);
            }
        });
    }

    private void findViews() {
        mBtnBack = findViewById(R.id.btn_back);
        mBtnGoDetailPage = findViewById(R.id.btn_go_order_detail);
    }

    private Map<String, String> fillPageData() {
        // HashMap iteration order is unspecified. Each key is handled on its own, so the order
        // rows are filled in does not matter.
        Map<String, String> fillBean = new HashMap<>();
        // Each key is also the id suffix in the layout. Renaming one means renaming both of its
        // view ids.
        fillBean.put("no", mDetailData.getOrderId());
        fillBean.put("time", mDetailData.getOrderTime());
        fillBean.put("fee", mDetailData.getOrderPrice());
        fillBean.put("receiver", mDetailData.getReceiver());
        fillBean.put("pay_type", mDetailData.getPayType());
        fillBean.put("goods", mDetailData.getGoodsName());
        fillBean.put("goods_price", mDetailData.getGoodsPrice());
        fillBean.put("goods_terminal", mDetailData.getTerminal());
        fillBean.put("goods_contract", mDetailData.getContract());
        fillBean.put("goods_product", mDetailData.getProduct());
        fillBean.put("goods_tel", mDetailData.getPhoneNo());
        fillBean.put("goods_card_type", mDetailData.getCardType());
        fillBean.put("goods_first_month_config", mDetailData.getFirstMonth());
        fillBean.put("goods_gift", mDetailData.getPresent());

        return fillBean;
    }

    private void fillPageDisplay() {
        /****************************** 填充页面标题部分的展示 *******************************/
        fillTitleDisplay();

        /****************************** 填充页面内容主体部分的展示 *******************************/
        fillBodyDisplay();

    }

    private void fillBodyDisplay() {
        Map<String, String> pageData = fillPageData();

        for (String dataKey : pageData.keySet()) {
            String value = pageData.get(dataKey);

            // Blank covers null, "" and whitespace. Example: a null gift gives key "goods_gift",
            // which hides the view "line_order_goods_gift".
            if (StringUtils.isBlank(value)) {
                // 通过设定数据为空隐藏当前整个行的展示
                int lineElementId = getResources().getIdentifier("line_order_" + dataKey, "id", "com.unicom.zing.qrgo");
                LogUtil.i("id:" + lineElementId + ",LineKey:" + dataKey);
                findViewById(lineElementId).setVisibility(View.GONE);
            } else {
                // 获取元素的id，标识规则为“item_content_order_” + 字段名
                int valueElementId = getResources().getIdentifier("item_content_order_" + dataKey, "id", "com.unicom.zing.qrgo");
                LogUtil.i("id:" + valueElementId + ",ValueKey:" + dataKey);

                // 强制类型转换为TextView
                TextView currentValueView = (TextView) findViewById(valueElementId);

                // 设置当前显示内容
                currentValueView.setText(value);
            }
        }
    }

    private void fillTitleDisplay() {
        // 头部说明部分
        TextView mContentTitleView = (TextView) findViewById(R.id.txt_order_detail_head);

        // Heading inside the page body. The line below sets the title bar from the type name.
        mContentTitleView.setText(mDetailData.getTitle());

        TextView mTitleView = (TextView) findViewById(R.id.txt_title);
        mTitleView.setText(mDetailData.getTypeName());
    }

}
