/*
 * Binds OrderItemData into an order card whose layout id the caller passes in; that layout must
 * contain every view id looked up in convert. The constructor initializes the process-wide
 * ImageLoader singleton with the default configuration from ImageUtil. It also builds display
 * options, cached in memory and on disc, that every row shares. convert fills the order number and
 * state, the creation time, an optional express number, the price, the goods photo, name, package
 * and phone number, the receiver, and a tag shown only for one exact value.
 */
package com.unicom.zing.qrgo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.unicom.zing.qrgo.LayoutViews.orderViews.OrderEntry;
import com.unicom.zing.qrgo.LayoutViews.orderViews.OrderGoodDetailView;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.adapter.baseAdapter.CommonAdapter;
import com.unicom.zing.qrgo.adapter.baseAdapter.ViewHolder;
import com.unicom.zing.qrgo.entities.order.OrderItemData;
import com.unicom.zing.qrgo.util.ImageUtil;

import java.util.List;

public class OrdersAdapter extends CommonAdapter<OrderItemData> {

    private Context mContext;
    private ImageLoaderConfiguration config;
    private DisplayImageOptions options;


    public OrdersAdapter(Context context, List<OrderItemData> datas, int layoutId) {
        super(context, datas, layoutId);
        mContext = context;
        initConfig();
    }

    /**
     * Runs on every construction, so creating another adapter calls ImageLoader.init again.
     */
    private void initConfig() {
        // init image loader and set configuration
        config = ImageUtil.getDefaultImageLoaderConfigBuilder().build();
        // The singleton must be initialized before convert calls displayImage.
        ImageLoader.getInstance().init(config);

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

    }

    @Override
    protected void convert(ViewHolder helper, OrderItemData item, int position) {

        OrderEntry entryOrderNo = (OrderEntry) helper.getView(R.id.order_list_item_orderentry_orderno);
        entryOrderNo.setContent(item.getOrderNo());
        entryOrderNo.setStatusText(item.getOrderStateDesc());

        OrderEntry entryOrderCreateTime = (OrderEntry) helper.getView(R.id.order_list_item_orderentry_createtime);
        // Every '.' becomes '-', so "a.b.c" shows as "a-b-c". getCreateTime must not return null,
        // or replace throws.
        entryOrderCreateTime.setContent(item.getCreateTime().replace('.', '-'));

        OrderEntry entryOrderExpressNo = (OrderEntry) helper.getView(R.id.order_list_item_orderentry_expressCode);

        String logisticsOrder = item.getLogisticsOrder();
        // TextUtils.isEmpty treats both null and "" as empty, so either hides the express row.
        if (!TextUtils.isEmpty(logisticsOrder)) {
            // Both branches set visibility, so the result never depends on an earlier binding of
            // this view.
            entryOrderExpressNo.setVisibility(View.VISIBLE);
            entryOrderExpressNo.setContent(logisticsOrder);
        } else {
            entryOrderExpressNo.setVisibility(View.GONE);
        }

        OrderEntry entryOrderPrice = (OrderEntry) helper.getView(R.id.order_list_item_orderentry_price);
        entryOrderPrice.setContent(item.getOrderPrice());

        ImageView imgGoodicon = (ImageView) helper.getView(R.id.order_detail_imageview_goodicon);
        // The photo is fetched and shown through ImageLoader with the shared caching options.
        ImageLoader.getInstance().displayImage(item.getGoodsPhoto(), imgGoodicon, options);

        TextView textGoodTitle = (TextView) helper.getView(R.id.order_list_item_imageview_goodtitle);
        textGoodTitle.setText(item.getGoodsName());

        OrderGoodDetailView goodPkg = (OrderGoodDetailView) helper.getView(R.id.order_list_item_ordergooddetailview_package);
        goodPkg.setContent(item.getGoodsPackage());

        OrderGoodDetailView goodPhoneNo = (OrderGoodDetailView) helper.getView(R.id.order_list_item_ordergooddetailview_goodsphoneno);
        goodPhoneNo.setContent(item.getGoodsPhoneNo());

        TextView textReceiverName = (TextView) helper.getView(R.id.order_list_item_textview_receivename);
        textReceiverName.setText(item.getReceiverName());

        TextView textReceiverPhoneNo= (TextView)
                helper.getView(R.id.order_list_item_textview_receivephone);
        textReceiverPhoneNo.setText(item.getReceiverPhoneNo());

        TextView textUserTag = (TextView)
                helper.getView(R.id.order_list_item_textview_usertag);

        // isEmpty guards null before equals. Only the exact literal "新用户" shows the tag; any other
        // value hides it.
        if (!TextUtils.isEmpty(item.getUserTag()) && item.getUserTag().equals("新用户")) {
            textUserTag.setText(item.getUserTag());
            textUserTag.setVisibility(View.VISIBLE);
        } else {
            textUserTag.setVisibility(View.GONE);
        }

    }


}
