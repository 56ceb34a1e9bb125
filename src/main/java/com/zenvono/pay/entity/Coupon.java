/*
 * Coupon usable on an order; parseList turns a JSON array into coupons using strict getters.
 */
package com.zenvono.pay.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：订单可用的优惠券
 */
public class Coupon {

    private String couponId;
    private String name;
    private double value;

    public static List<Coupon> parseList(JSONArray array) throws JSONException {
        List<Coupon> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            Coupon coupon = new Coupon();
            // Unlike the other parsers, getString and getDouble throw for a missing or wrong-typed
            // key. One malformed entry therefore fails the whole list instead of being skipped.
            coupon.couponId = obj.getString("coupon_id");
            coupon.name = obj.getString("name");
            coupon.value = obj.getDouble("value");
            list.add(coupon);
        }
        return list;
    }

    public String getCouponId() {
        return couponId;
    }

    public String getName() {
        return name;
    }

    public double getValue() {
        return value;
    }
}
