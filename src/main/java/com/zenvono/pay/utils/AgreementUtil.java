/*
 * Static helpers that start SDK screens from a given activity. openAgreement reads the address
 * under "agreement_url" from configuration on every call and passes it as the "url" extra to
 * WebActivity. The other helpers start their activity with no extras.
 */
package com.zenvono.pay.utils;

import android.app.Activity;
import android.content.Intent;

import com.zenvono.net.util.ConfigReader;
import com.zenvono.pay.activity.CardActivity;
import com.zenvono.pay.activity.GameGiftBagActivity;
import com.zenvono.pay.activity.KefuActivity;
import com.zenvono.pay.activity.MessageActivity;
import com.zenvono.pay.activity.RechargeActivity;
import com.zenvono.pay.activity.WebActivity;

/**
 * 说明：打开协议、客服等页面
 */
public class AgreementUtil {

    /**
     * 用户协议
     */
    public static void openAgreement(Activity activity) {
        Intent intent = new Intent(activity, WebActivity.class);
        // The value is looked up on every call and not cached in this class.
        intent.putExtra("url", ConfigReader.get("agreement_url"));
        activity.startActivity(intent);
    }

    /**
     * 收不到验证码时的客服帮助
     */
    public static void openKefu(Activity activity) {
        // Started from the caller's activity, so the new screen joins the caller's task.
        activity.startActivity(new Intent(activity, KefuActivity.class));
    }

    public static void openRecharge(Activity activity) {
        activity.startActivity(new Intent(activity, RechargeActivity.class));
    }

    public static void openMessage(Activity activity) {
        activity.startActivity(new Intent(activity, MessageActivity.class));
    }

    public static void openCoupon(Activity activity) {
        activity.startActivity(new Intent(activity, CardActivity.class));
    }

    public static void openGift(Activity activity) {
        activity.startActivity(new Intent(activity, GameGiftBagActivity.class));
    }
}
