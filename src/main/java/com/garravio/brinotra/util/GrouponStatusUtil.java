/*
 * Turns an order's payment status plus a coupon's status into the text and color shown in
 * TextViews, and on the QR screen may also hide the header's right item. Payment statuses 1, 2 and
 * 3 always win and show the payment status name in red. Payment status 0 defers to the coupon
 * status: 1, 2 or -1. The four colors are read from resources once in the constructor, and every
 * method reads those fields.
 */
package com.garravio.brinotra.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.widget.header.Header;

/**
 * 优惠券状态工具类
 */
public class GrouponStatusUtil {

    /**
     * Resolved color ints, not resource ids, so they can go straight into setTextColor.
     */
    int RED;
    int GREEN;
    int DARK_GREY;
    int ULTRA_LIGHT_GREY;

    public GrouponStatusUtil(Context context) {
        RED = context.getResources().getColor(R.color.red_text);
        GREEN = context.getResources().getColor(R.color.green_text);
        DARK_GREY = context.getResources().getColor(R.color.dark_grey_text);
        ULTRA_LIGHT_GREY = context.getResources().getColor(R.color.ultra_light_grey_text);
    }

    /**
     * 根据订单状态和优惠券状态获取颜色
     *
     * @param payStatus
     * @param couponStatus
     * @return
     */
    public int payStatusColor(int payStatus, int couponStatus) {
        // Coupon status is only consulted when payStatus is 0; any other combination, such as
        // payStatus 5 or couponStatus 3, falls through to dark grey.
        if (payStatus == 1 || payStatus == 2 || payStatus == 3) {
            return RED;
        } else if (payStatus == 0) {
            if (couponStatus == 1) {
                return DARK_GREY;
            } else if (couponStatus == 2) {
                return RED;
            } else if (couponStatus == -1) {
                return ULTRA_LIGHT_GREY;
            }
        }
        return DARK_GREY;
    }

    /**
     * 获取状态文本；未过期时显示有效期
     *
     * @param payStatus
     * @param couponStatus
     * @param payStatisName
     * @param couponStatusName
     * @return
     */
    public String payStatusName(int payStatus, int couponStatus, String payStatisName, String couponStatusName, String et) {
        Common.println("payStatus:" + payStatus + ":payStatisName:" + payStatisName + ":ticketsStatus:" + couponStatus + ":ticketsStatusName:" + couponStatusName);
        // With payStatus 0 and a real expiry, the coupon name is replaced by a validity prefix
        // plus the date formatted by Common.formatDateTime. et equal to "-1" keeps the given
        // coupon name, and et must not be null here. Any non-zero payStatus returns the payment
        // name.
        if (payStatus == 0) {
            if (!et.equals("-1")) {
                couponStatusName = "有效期至:" + Common.formatDateTime(et, "yyyy年MM月dd日");
            }
        } else {
            couponStatusName = payStatisName;
        }
        return couponStatusName;
    }

    /**
     * 设置二维码下方文本及颜色
     *
     * @param payStatus
     * @param couponStatus
     * @param payStatisName
     * @param couponStatusName
     * @return
     */
    public String qrText(TextView tv, int payStatus, int couponStatus, String payStatisName, String couponStatusName, String qrcodeStr, Header header) {
        String s = "";
        // The header's right item is hidden for paid statuses 1 to 3 and for coupon status 2, and
        // never made visible again here.
        if (payStatus == 1 || payStatus == 2 || payStatus == 3) {
            tv.setTextColor(RED);
            tv.setText(payStatisName);
            s = payStatisName;
            header.setRightVisibility(View.INVISIBLE);
        } else if (payStatus == 0) {
            if (couponStatus == 1) {
                // The TextView shows the result of Common.resolveString(4, qrcodeStr), while the
                // return value is the raw qrcodeStr.
                tv.setText(Common.resolveString(4, qrcodeStr));
                tv.setTextColor(DARK_GREY);
                s = qrcodeStr;
            } else if (couponStatus == 2) {
                tv.setText(couponStatusName);
                tv.setTextColor(RED);
                s = couponStatusName;
                header.setRightVisibility(View.INVISIBLE);
            } else if (couponStatus == -1) {
                tv.setText(couponStatusName);
                tv.setTextColor(ULTRA_LIGHT_GREY);
                s = couponStatusName;
            }
        }
        // Stays empty when no branch matched, and then the TextView is left untouched.
        return s;
    }

    /**
     * 设置状态文本及颜色
     *
     * @param payStatus
     * @param couponStatus
     * @param payStatisName
     * @param couponStatusName
     * @return
     */
    public boolean setTextInfo(TextView tv, int payStatus, int couponStatus, String payStatisName, String couponStatusName) {
        // Returns true only for payStatus 0. For couponStatus 1 it uses GREEN, unlike
        // payStatusColor, which gives dark grey. Other coupon statuses set the text but keep the
        // current color.
        boolean b = false;
        if (payStatus == 1 || payStatus == 2 || payStatus == 3) {
            tv.setTextColor(RED);
            tv.setText(payStatisName);
            b = false;
        } else if (payStatus == 0) {
            tv.setText(couponStatusName);
            if (couponStatus == 1) {
                tv.setTextColor(GREEN);
            } else if (couponStatus == 2) {
                tv.setTextColor(RED);
            } else if (couponStatus == -1) {
                tv.setTextColor(ULTRA_LIGHT_GREY);
            }
            b = true;
        }
        return b;
    }

    /**
     * 获取支付名称及颜色
     *
     * @param tv
     * @param payStatus       订单状态
     * @param couponStatus    优惠券状态
     * @param payStatisName   订单状态文本
     * @param couponStatusName 优惠券状态文本
     * @param et               优惠券失效时间
     */
    public void payStatus(TextView tv, int payStatus, int couponStatus, String payStatisName, String couponStatusName, String et) {
        tv.setText(payStatusName(payStatus, couponStatus, payStatisName, couponStatusName, et));
        tv.setTextColor(payStatusColor(payStatus, couponStatus));
    }

    public void payStatus(TextView tv, int payStatus, int couponStatus, String payStatisName, String couponStatusName) {
        // Passes the "-1" expiry so payStatusName never adds the validity date.
        tv.setText(payStatusName(payStatus, couponStatus, payStatisName, couponStatusName, "-1"));
        tv.setTextColor(payStatusColor(payStatus, couponStatus));
    }
}
