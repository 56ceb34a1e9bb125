/*
 * Static entry point of the SDK: initSdk posts the app version and device identifier to the init
 * endpoint through RequestHelper, and each getter returns the single shared instance of one API
 * class, so every caller works with the same object, including the token kept in AccountApi.
 */
package com.zenvono.net;

import android.content.Context;

import com.zenvono.net.account.AccountApi;
import com.zenvono.net.callback.ApiCallback;
import com.zenvono.net.callback.RequestHelper;
import com.zenvono.net.coupon.CouponApi;
import com.zenvono.net.order.OrderApi;
import com.zenvono.net.pay.PayApi;
import com.zenvono.net.realname.RealNameApi;
import com.zenvono.net.user.UserApi;
import com.zenvono.net.util.DeviceIdentity;

import java.util.HashMap;
import java.util.Map;

/**
 * 说明：SDK入口类
 */
public final class SdkEntry {

    /**
     * Returns at once and delivers the result later on callback; when context or callback is null
     * nothing is sent and callback is never called, because RequestHelper.send returns false and
     * that value is dropped here.
     */
    public static void initSdk(Context context, ApiCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("app_version", DeviceIdentity.appVersion);
        params.put("_imei", DeviceIdentity.imei);
        RequestHelper.send(context, "api/app/init", params, callback);
    }

    /**
     * 返回账号接口
     *
     * @return 账号接口API
     */
    public static AccountApi getAccountApi() {
        return AccountApi.getInstance();
    }

    /**
     * 返回个人中心接口
     *
     * @return 个人中心接口API
     */
    public static UserApi getUserApi()  {
        return UserApi.getInstance();
    }

    /**
     * 返回支付接口
     *
     * @return 支付接口API
     */
    public static PayApi getPayApi() {
        return PayApi.getInstance();
    }

    public static OrderApi getOrderApi(){
        return OrderApi.getInstance();
    }

    /**
     * 返回实名认证接口
     *
     * @return 实名认证接口API
     */
    public static RealNameApi getRealNameApi() {
        return RealNameApi.getInstance();
    }

    /**
     * 返回优惠券接口
     *
     * @return 优惠券接口API
     */
    public static CouponApi getCouponApi() {
        return CouponApi.getInstance();
    }



}
