/*
 * Shows a delivery notice for an order and links to that order's detail page. After the inherited
 * onCreate parses the data into a DeliveryDetail, the title views are filled. fillPageData then
 * collects each displayable field under a short key, and fillBodyDisplay turns each key into
 * layout ids by name, hiding lines with blank values and setting text on the others. The
 * go-to-detail button opens OrderDetailActivity with the order id.
 */
package com.unicom.zing.qrgo.activities.message.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.order.OrderDetailActivity;
import com.unicom.zing.qrgo.entities.message.DeliveryDetail;
import com.unicom.zing.qrgo.entities.message.MessageDetail;
import com.unicom.zing.qrgo.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MessageDetailDeliveryDetailActivity extends MessageDetailActivity {
    private View mBtnBack;
    private DeliveryDetail mDetailData;
    private View mBtnGoDetailPage;

    @Override
    protected MessageDetail parseInputData(Map originData) {
        DeliveryDetail detailBean = new DeliveryDetail();
        detailBean.parseInputData(originData);
        return detailBean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast holds because parseInputData above always creates a DeliveryDetail, and it must
        // follow super.onCreate.
        mDetailData = (DeliveryDetail) mMessageDetail;
        init();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.aty_message_detail_deliver_detail;
    }

    private void init() {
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
                Intent intent = new Intent(MessageDetailDeliveryDetailActivity.this, OrderDetailActivity.class);
                // The order id is passed under the fully qualified extra name and is not checked
                // for blank here.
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
        // Each key is the suffix of two layout ids: "line_order_" plus the key for the whole row,
        // and "item_content_order_" plus the key for its value. Renaming a key therefore means
        // renaming both ids in the layout.
        Map<String, String> fillBean = new HashMap<>();
        fillBean.put("deliver_start_time", mDetailData.getLgtsTime());
        fillBean.put("deliver_receive_time", mDetailData.getArrivalTime());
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
        fillTitleDisplay();
        fillBodyDisplay();
    }

    private void fillBodyDisplay() {
        Map<String, String> mPageData = fillPageData();
        String value;
        // HashMap iteration order is arbitrary, which does not matter because each key only
        // touches its own views.
        for (String dataKey : mPageData.keySet()) {
            value = mPageData.get(dataKey);
            // blank values hide their whole line; others fill the matching value view
            if (StringUtils.isBlank(value)) {
                // Ids are resolved by name in the app package at run time; for example, key "fee"
                // with a blank price hides line_order_fee. The lookup result is used directly, so
                // every key needs both ids present in the layout.
                int lineElementId = getResources().getIdentifier("line_order_" + dataKey, "id", "com.unicom.zing.qrgo");
                LogUtil.i("id:" + lineElementId + ",LineKey:" + dataKey);
                findViewById(lineElementId).setVisibility(View.GONE);
                continue;
            }

            int valueElementId = getResources().getIdentifier("item_content_order_" + dataKey, "id", "com.unicom.zing.qrgo");
            LogUtil.i("id:" + valueElementId + ",ValueKey:" + dataKey);
            TextView currentValueView = (TextView) findViewById(valueElementId);
            currentValueView.setText(value);
        }
    }

    private void fillTitleDisplay() {
        // The screen title shows the message type name, and the content heading shows the message
        // title.
        TextView mContentTitleView = (TextView) findViewById(R.id.txt_order_detail_head);
        TextView mTitleView = (TextView) findViewById(R.id.txt_title);
        mTitleView.setText(mDetailData.getTypeName());
        mContentTitleView.setText(mDetailData.getTitle());
    }
}
