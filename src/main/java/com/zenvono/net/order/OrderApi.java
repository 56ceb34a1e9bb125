/*
 * Singleton that sends recharge order requests through RequestHelper.
 */
package com.zenvono.net.order;

import android.content.Context;

import com.zenvono.net.BaseApi;
import com.zenvono.net.callback.ApiCallback;
import com.zenvono.net.callback.RequestHelper;

/**
 * 说明：平台币充值订单接口
 */
public final class OrderApi extends BaseApi {

    private static final OrderApi INSTANCE = new OrderApi();

    public static OrderApi getInstance() {
        return INSTANCE;
    }

    private OrderApi() {
    }

    /**
     * 创建充值订单，返回订单号和支付页面地址
     */
    public void createRecharge(Context context, String amount, ApiCallback<String> callback) {
        // The amount string is sent unchanged as the amount form field; RequestHelper also
        // receives the context and the callback.
        RequestHelper.send(context, "api/pay/recharge/create", params("amount", amount), callback);
    }
}
