/*
 * Singleton whose methods each send one user-center or account request through RequestHelper. The
 * list queries send the map from AccountApi.emptyParams(), while the password-reset pair builds
 * its fields with params. The two reset steps run in order: the first sends the code and the
 * second uses it.
 */
package com.zenvono.net.user;

import android.content.Context;

import com.zenvono.net.BaseApi;
import com.zenvono.net.account.AccountApi;
import com.zenvono.net.callback.ApiCallback;
import com.zenvono.net.callback.RequestHelper;

/**
 * 说明：个人中心接口
 */
public final class UserApi extends BaseApi {

    private static final UserApi INSTANCE = new UserApi();

    public static UserApi getInstance() {
        return INSTANCE;
    }

    private UserApi() {
    }

    /**
     * 我的消息
     */
    public void getMessages(Context context, ApiCallback<String> callback) {
        RequestHelper.send(context, "api/user/messages", AccountApi.emptyParams(), callback);
    }

    /**
     * 游戏礼包
     */
    public void getGifts(Context context, ApiCallback<String> callback) {
        RequestHelper.send(context, "api/user/gifts", AccountApi.emptyParams(), callback);
    }

    /**
     * 充值记录
     */
    public void getPayRecords(Context context, ApiCallback<String> callback) {
        RequestHelper.send(context, "api/user/pay_records", AccountApi.emptyParams(), callback);
    }

    /**
     * 更多游戏
     */
    public void getMoreGames(Context context, ApiCallback<String> callback) {
        RequestHelper.send(context, "api/app/more_games", AccountApi.emptyParams(), callback);
    }

    /**
     * 公告
     */
    public void getNotices(Context context, ApiCallback<String> callback) {
        // The only call here that passes an extra false argument to RequestHelper.send.
        RequestHelper.send(context, "api/app/notices", AccountApi.emptyParams(), callback, false);
    }

    /**
     * 忘记密码第一步，发送验证码到绑定的手机
     */
    public void sendForgetCode(Context context, String phoneNumber, ApiCallback<String> callback) {
        // The phone number goes out as the mobile field, the same field name the reset step uses.
        RequestHelper.send(context, "api/account/forget/sms", params("mobile", phoneNumber), callback);
    }

    /**
     * 忘记密码第二步，用验证码设置新密码
     */
    public void resetForgetPassword(Context context, String phoneNumber, String smsCode, String password,
            ApiCallback<String> callback) {
        // smsCode is the code delivered after sendForgetCode; the new password is sent as a plain
        // form field.
        RequestHelper.send(context, "api/account/forget/reset",
                params("mobile", phoneNumber, "code", smsCode, "password", password), callback);
    }
}
