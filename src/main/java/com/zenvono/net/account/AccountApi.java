/*
 * Wraps each account endpoint in one method: a private static helper builds a fresh
 * string-to-string parameter map, and the method passes it with a relative path and the caller's
 * callback to RequestHelper.send, which runs the request in the background and reports through the
 * callback. One instance exists, created eagerly and reached through getInstance; apart from the
 * token field it keeps no state, so the methods can be called in any order. Flows split into an
 * SMS step and a confirm step, such as phone binding or mobile login, leave it to the caller to
 * pass the received code into the second call.
 */
package com.zenvono.net.account;

import android.content.Context;
import android.text.TextUtils;

import com.zenvono.net.BaseApi;
import com.zenvono.net.callback.ApiCallback;
import com.zenvono.net.callback.RequestHelper;
import com.zenvono.net.util.DeviceIdentity;

import java.util.HashMap;
import java.util.Map;

/**
 * 说明：账号接口
 */
public final class AccountApi extends BaseApi {

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static AccountApi INSTANCE = new AccountApi();
    /**
     * Held in memory only. It is null until setToken is called; once set, HttpClient adds it as
     * "_token" to every request that carries none.
     */
    private String token;

    public static AccountApi getInstance() {
        return INSTANCE;
    }

    /**
     * Private so that INSTANCE stays the only instance.
     */
    private AccountApi() {
    }

    /**
     * 获取用户名
     *
     * @param context
     * @param callback
     */
    public void getUsername(Context context, ApiCallback<String> callback) {
        // Sends the same app_version and _imei pair as SdkEntry.initSdk.
        RequestHelper.send(context, "api/account/username", deviceParams(), callback);
    }

    /**
     * Only stores the value, replacing any earlier one; passing null clears it, and nothing here
     * sends it by itself.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    /**
     * 跟服务器的心跳请求
     *
     * @param context
     * @param interval 心跳间隔
     * @param heartbeatNum
     * @param callback
     */
    public void heartbeat(Context context, int interval, int heartbeatNum, String[] tokens,
            ApiCallback<String> callback) {
        // Uses the overload with showErrorToast false, so a failed heartbeat calls onFailure
        // without showing a toast; tokens goes on as the extra args that RequestTask hands to
        // HttpClient together with the parameter map.
        RequestHelper.send(context, "msa/v4/app/heartbeat", heartbeatParams(interval, heartbeatNum),
                callback, false, tokens);
    }

    public void getBalance(Context context, ApiCallback<String> callback) {
        // Also suppresses the error toast; the empty array means no extra args reach HttpClient,
        // and the parameter map is empty too.
        RequestHelper.send(context, "api/user/balance", emptyParams(), callback, false,
                new String[0]);
    }

    /**
     * * 注册接口
     *
     * @param context
     * @param username
     * @param password
     * @param callback
     */
    public void register(Context context, String username, String password,
            ApiCallback<String> callback) {

        // Unlike login, registration also sends the device _imei.
        RequestHelper
                .send(context, "api/account/register", registerParams(username, password), callback);
    }

    /**
     * 普通登录
     *
     * @param context
     * @param username
     * @param password
     * @param callback
     */
    public void login(Context context, String username, String password,
            ApiCallback<String> callback) {
        RequestHelper.send(context, "api/account/login", loginParams(username, password), callback);
    }

    /**
     * 一键登录验证码
     *
     * @param context
     * @param callback
     */
    public void requestOneKeySmsToken(Context context, ApiCallback<String> callback) {
        // Sends no parameters at all.
        RequestHelper.send(context, "api/account/onekey/sms_token", emptyParams(), callback);
    }

    /**
     * 一键登录
     *
     * @param context
     * @param callback
     */
    public void oneKeyLogin(Context context, String smsToken, ApiCallback<String> callback) {
        RequestHelper.send(context, "api/account/onekey/login", smsTokenParams(smsToken), callback);
    }

    /**
     * token登录
     *
     * @param context
     * @param token
     * @param callback
     */
    public void tokenLogin(Context context, String token, ApiCallback<String> callback) {

        // Posts the given token under "_token" to the same path as subAccountTokenLogin; the two
        // calls differ only in the field sent.
        RequestHelper.send(context, "api/account/token/login", tokenParams(token), callback);

    }

    /**
     * 子用户登录
     *
     * @param context
     * @param userSubId
     * @param callback
     */
    public void subAccountTokenLogin(Context context, String userSubId,
            ApiCallback<String> callback) {
        // Same endpoint as tokenLogin, but the body carries user_sub_id and no "_token" field.
        RequestHelper.send(context, "api/account/token/login", subUserParams(userSubId), callback);
    }

    /**
     * 手机绑定第一步，发送绑定手机验证码
     *
     * @param context
     * @param phoneNumber
     * @param callback
     */
    public void bindPhoneSms(Context context, String phoneNumber, ApiCallback<String> callback) {
        // Shares mobileParams with mobileSmsLogin, so both send only the "mobile" field.
        RequestHelper
                .send(context, "api/user/sms_bind_phone", mobileParams(phoneNumber), callback);

    }

    /**
     * 手机绑定第二步，输入验证码绑定手机
     *
     * @param context
     * @param phoneNumber
     * @param smsCode
     * @param callback
     */
    public void bindPhone(Context context, String phoneNumber, String smsCode,
            ApiCallback<String> callback) {
        RequestHelper
                .send(context, "api/user/bind_phone", bindPhoneParams(phoneNumber, smsCode),
                        callback);
    }

    /**
     * 解绑手机第一步
     *
     * @param context
     * @param callback
     */
    public void unbindPhoneSms(Context context, ApiCallback<String> callback) {
        // Sends no fields; no phone number goes with this step.
        RequestHelper.send(context, "api/user/sms_unbind_phone", emptyParams(), callback);
    }

    /**
     * 解绑手机第二步
     *
     * @param context
     * @param smsCode
     * @param callback
     */
    public void unbindPhone(Context context, String smsCode, ApiCallback<String> callback) {
        RequestHelper.send(context, "api/user/unbind_phone", codeParams(smsCode), callback);
    }

    /**
     * 子账号列表接口
     *
     * @param context
     * @param callback
     */
    public void listSubUsers(Context context, ApiCallback<String> callback) {
        RequestHelper.send(context, "api/user_sub/list", emptyParams(), callback);
    }

    /**
     * 创建子账号
     *
     * @param context
     * @param callback
     */
    public void createSubUser(Context context, ApiCallback<String> callback) {
        RequestHelper.send(context, "api/user_sub/new", emptyParams(), callback);
    }

    /**
     * 通过旧密码重置密码
     *
     * @param context
     * @param oldPassword
     * @param newPassword
     * @param callback
     */
    public void resetPasswordByOld(Context context, String oldPassword, String newPassword,
            ApiCallback<String> callback) {
        // Sends old_password and new_password, whereas resetPhonePassword sends the new password
        // under "password".
        RequestHelper.send(context, "api/user/by_oldpassword_reset",
                passwordResetParams(oldPassword, newPassword), callback);
    }

    public void resetPasswordSms(Context context, ApiCallback<String> callback) {
        // Sends no parameters, so no phone number goes with this request.
        RequestHelper.send(context, "api/user/sms_phone_reset_password", emptyParams(), callback);
    }

    /**
     * 手机重置密码
     *
     * @param context
     * @param smsCode
     * @param newPassword
     * @param callback
     */
    public void resetPhonePassword(Context context, String smsCode, String newPassword,
            ApiCallback<String> callback) {
        // Pairs the SMS code as "code" with the new password as "password".
        RequestHelper.send(context, "api/user/phone_reset_password",
                resetPasswordParams(smsCode, newPassword), callback);
    }

    /**
     * 手机登录第一步，发送登录验证码
     *
     * @param context
     * @param phoneNumber
     * @param callback
     */
    public void mobileSmsLogin(Context context, String phoneNumber, ApiCallback<String> callback) {
        RequestHelper
                .send(context, "api/account/mobile/sms_login", mobileParams(phoneNumber), callback);

    }

    /**
     * 手机登录第二步，发送登录请求
     *
     * @param context
     * @param phoneNumber
     * @param smsCode
     * @param callback
     */
    public void mobileLogin(Context context, String phoneNumber, String smsCode,
            ApiCallback<String> callback) {
        // Builds the same "mobile" and "code" fields as bindPhone but posts them to the login
        // path.
        RequestHelper.send(context, "api/account/mobile/login",
                mobileLoginParams(phoneNumber, smsCode), callback);
    }

    /**
     * 用户实名认证接口
     *
     * @param context
     * @param name
     * @param cardId
     * @param callback
     */
    public void attest(Context context, String name, String cardId, ApiCallback<String> callback) {
        // The ID card number is sent under "card_id".
        RequestHelper.send(context, "api/user/attest", attestParams(name, cardId), callback);
    }

    /**
     * 游客登录
     *
     * @param context
     * @param password
     * @param callback
     */
    public void guestLogin(Context context, String password, ApiCallback<String> callback) {
        // Always sends _imei; the password field is added only when password is non-empty, as
        // guestParams shows.
        RequestHelper.send(context, "api/account/guest/login", guestParams(password), callback);
    }

    /**
     * 获取下单配置
     *
     * @param context
     * @param callback
     */
    public void getOrderConfig(Context context, ApiCallback<String> callback) {
        // Posts to the pay order config path with only the device _imei.
        RequestHelper.send(context, "api/pay/order/config", imeiParams(), callback);
    }

    /**
     * 社交账号登录
     *
     * @param context
     * @param type
     * @param openid
     * @param callback
     */
    public void oauthLogin(Context context, String type, String openid,
            ApiCallback<String> callback) {
        // Always sends forced "1" along with type and openid.
        RequestHelper.send(context, "api/account/oauth/login", oauthParams(type, openid), callback);
    }

    /**
     * facebook登陆
     *
     * @param context
     * @param openid
     * @param callback
     */
    public void facebookLogin(Context context, String openid, ApiCallback<String> callback) {
        // Fixes type to "facebook"; everything else follows oauthLogin.
        oauthLogin(context, "facebook", openid, callback);
    }

    /**
     * 绑定社交账号
     *
     * @param context
     * @param type
     * @param openid
     * @param callback
     */
    public void bindOauth(Context context, String type, String openid, ApiCallback<String> callback) {
        // Unlike oauthLogin, sends no "forced" field.
        RequestHelper.send(context, "api/user/bind_oauth", bindOauthParams(type, openid), callback);
    }

    /**
     * 已绑定列表
     *
     * @param context
     * @param callback
     */
    public void listBindings(Context context, ApiCallback<String> callback) {
        RequestHelper.send(context, "api/user/bind_list", emptyParams(), callback);
    }

    /**
     * Returns a new mutable map on each call, so a caller that adds entries never changes the map
     * given to another request.
     */
    public static Map<String, String> emptyParams() {
        return new HashMap<>();
    }

    /**
     * Both values are sent as decimal strings: interval 30 and heartbeatNum 2 give "30" and "2".
     */
    private static Map<String, String> heartbeatParams(int interval, int heartbeatNum) {
        Map<String, String> params = new HashMap<>();
        params.put("interval", String.valueOf(interval));
        params.put("num", String.valueOf(heartbeatNum));
        return params;
    }

    /**
     * A null argument is stored as a null value, since HashMap accepts null values; the same holds
     * for every builder below.
     */
    private static Map<String, String> smsTokenParams(String smsToken) {
        Map<String, String> params = new HashMap<>();
        params.put("sms_token", smsToken);
        return params;
    }


    private static Map<String, String> subUserParams(String userSubId) {
        Map<String, String> params = new HashMap<>();
        params.put("user_sub_id", userSubId);
        return params;
    }

    private static Map<String, String> tokenParams(String token) {
        Map<String, String> params = new HashMap<>();
        params.put("_token", token);
        return params;
    }

    /**
     * Reads DeviceIdentity's static fields each time it runs, so each request carries whatever
     * values those fields hold at that moment.
     */
    private static Map<String, String> deviceParams() {
        Map<String, String> params = new HashMap<>();
        params.put("app_version", DeviceIdentity.appVersion);
        params.put("_imei", DeviceIdentity.imei);
        return params;
    }

    private static Map<String, String> registerParams(String username, String password) {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        // The only credential builder that adds the device identifier; loginParams sends username
        // and password alone.
        params.put("_imei", DeviceIdentity.imei);
        return params;
    }

    private static Map<String, String> loginParams(String username, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        return params;
    }

    private static Map<String, String> mobileParams(String phoneNumber) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phoneNumber);
        return params;
    }

    private static Map<String, String> bindPhoneParams(String phoneNumber, String smsCode) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phoneNumber);
        params.put("code", smsCode);
        return params;
    }

    private static Map<String, String> codeParams(String smsCode) {
        Map<String, String> params = new HashMap<>();
        params.put("code", smsCode);
        return params;
    }

    private static Map<String, String> passwordResetParams(String oldPassword,
            String newPassword) {
        Map<String, String> params = new HashMap<>();
        params.put("old_password", oldPassword);
        params.put("new_password", newPassword);
        return params;
    }

    private static Map<String, String> resetPasswordParams(String smsCode,
            String newPassword) {
        Map<String, String> params = new HashMap<>();
        params.put("code", smsCode);
        // The new password goes under "password" here, not "new_password" as in
        // passwordResetParams.
        params.put("password", newPassword);
        return params;
    }

    private static Map<String, String> mobileLoginParams(String phone, String smsCode) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("code", smsCode);
        return params;
    }

    private static Map<String, String> attestParams(String name, String cardId) {
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("card_id", cardId);
        return params;
    }

    private static Map<String, String> imeiParams() {
        Map<String, String> params = new HashMap<>();
        params.put("_imei", DeviceIdentity.imei);
        return params;
    }

    private static Map<String, String> guestParams(String password) {
        Map<String, String> params = new HashMap<>();
        params.put("_imei", DeviceIdentity.imei);
        // TextUtils.isEmpty is true for both null and "", so in either case the map holds only
        // _imei.
        if (!TextUtils.isEmpty(password)) {
            params.put("password", password);
        }
        return params;
    }

    private static Map<String, String> oauthParams(String type, String openid) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        // Always "1"; bindOauthParams leaves this field out.
        params.put("forced", "1");
        params.put("openid", openid);
        return params;
    }

    private static Map<String, String> bindOauthParams(String type, String openid) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("openid", openid);
        return params;
    }

}
