/*
 * An empty singleton API class with a private constructor and an eagerly created instance.
 */
package com.zenvono.net.coupon;

import com.zenvono.net.BaseApi;

/**
 * 说明：优惠券接口（订单的优惠券随下单结果返回）
 */
public final class CouponApi extends BaseApi {

    private static final CouponApi INSTANCE = new CouponApi();

    public static CouponApi getInstance() {
        return INSTANCE;
    }

    private CouponApi() {
    }
}
