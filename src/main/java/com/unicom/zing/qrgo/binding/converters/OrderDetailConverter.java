/*
 * Turns order detail fields into display text and View visibility values for data binding. Each
 * method is static and stateless and maps a status or code string to either a label or VISIBLE or
 * GONE.
 */
package com.unicom.zing.qrgo.binding.converters;

import android.text.TextUtils;
import android.view.View;

import com.unicom.zing.qrgo.entities.order.OrderDetailData;

public class OrderDetailConverter {


    /**
     * 获取物流信息
     * @param o
     * @return
     */
    public static String convertExpressInfo(OrderDetailData o) {
        // "(Name)" is kept only if a tracking number follows. Name "X" with number "123" gives
        // "(X)123", while an empty number gives "" even when a name is present.
        String str = "";
        if (!TextUtils.isEmpty(o.getLogisticsName())) {
            str = "(" + o.getLogisticsName() + ")"; // 物流公司名称
        }

        // 物流单号
        if (!TextUtils.isEmpty(o.getLogisticsOrder())) {
            str += o.getLogisticsOrder();
        } else {
            str = "";
        }
        return str;
    }


    /**
     * 转换物流方式
     * @param logisticsCompany
     * @return
     */
    public static String convertExpressType(String logisticsCompany) {
        // Any code other than the two listed, including null, falls back to the default label.
        String str = "其他";
        if ("04".equals(logisticsCompany)) {
            str = "自提";
        } else if ("01".equals(logisticsCompany)) {
            str = "快递";
        }

        return str;
    }


    /**
     * 优惠信息是否显示
     * @param discountTag
     * @return
     */
    public static int convertDiscountTagVisibility(String discountTag) {
        int visibility;
        // Null, empty or whitespace-only tags all hide the discount view.
        if (discountTag == null || TextUtils.isEmpty(discountTag.trim())) {
            visibility = View.GONE;
        } else {
            visibility = View.VISIBLE;
        }

        return visibility;
    }

    public static int convertOrderHandleVisibility(String status) {
        int visibility;
        // Handling controls show only for status "1" or "3"; null and any other value hide them.
        if (("1".equals(status)) || ("3".equals(status))) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }

        return visibility;
    }

    public static int convertOrderConfirmVisibility(String status) {
        int visibility;
        // Confirmation shows only for status "2".
        if ("2".equals(status)) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }

        return visibility;
    }

    public static int booleanTrue2Visibility(boolean isTrue) {
        return isTrue ? View.VISIBLE : View.GONE;
    }
}
