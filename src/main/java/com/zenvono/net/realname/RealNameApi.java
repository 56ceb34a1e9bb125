/*
 * Singleton that builds order, payment and purchase-verification requests and passes them to
 * RequestHelper with the caller's callback. Each method builds a parameter map with
 * BaseApi.params. createOrder and verifyPurchase send to a fixed path, while submitPay sends to a
 * path given by the caller.
 */
package com.zenvono.net.realname;

import android.content.Context;

import com.zenvono.net.BaseApi;
import com.zenvono.net.callback.ApiCallback;
import com.zenvono.net.callback.RequestHelper;
import com.zenvono.pay.entity.OrderInfo;

import java.util.Map;

/**
 * 说明：下单与支付接口（下单前服务器会检查实名认证）
 */
public final class RealNameApi extends BaseApi {

    private static final RealNameApi INSTANCE = new RealNameApi();

    public static RealNameApi getInstance() {
        return INSTANCE;
    }

    private RealNameApi() {
    }

    /**
     * 创建订单，roleParams 为角色信息
     */
    public void createOrder(Context context, OrderInfo orderInfo, Map<String, String> roleParams,
            ApiCallback<String> callback) {
        // Order fields are read from OrderInfo; a null getter result is kept as a null map value.
        Map<String, String> params = params("cp_order_id", orderInfo.getOrderId(),
                "goods_name", orderInfo.getGoodsName(), "goods_desc", orderInfo.getGoodsDesc(),
                "goods_id", orderInfo.getProductId(), "fee", orderInfo.getPayAmount());
        // Added after the order fields, so a role entry with the same key, such as fee, overrides
        // the order's value.
        params.putAll(roleParams);
        RequestHelper.send(context, "api/pay/order/create", params, callback);
    }

    /**
     * 提交支付，api 为支付方式对应的接口
     */
    public void submitPay(Context context, String api, String orderId, String payType, String couponId,
            String jsCallback, String balance, String extra, ApiCallback<String> callback) {
        RequestHelper.send(context, api, params("order_id", orderId, "pay_type", payType,
                "coupon_id", couponId, "callback", jsCallback, "balance", balance, "extra", extra), callback);
    }

    /**
     * Google Play 购买后由服务器校验
     */
    public void verifyPurchase(Context context, String orderId, String purchaseToken, ApiCallback<String> callback) {
        RequestHelper.send(context, "api/pay/google/verify",
                params("order_id", orderId, "purchase_token", purchaseToken), callback);
    }
}
